// Stand-in for the IDE platform's MessageType: the kind of a balloon message.
package com.intellij.openapi.ui

enum class MessageType { INFO, WARNING, ERROR }
