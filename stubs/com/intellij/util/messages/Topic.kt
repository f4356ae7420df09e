// Stand-in for the IDE platform's message-bus Topic: a named listener interface.
package com.intellij.util.messages

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)
