// Stand-in for the IDE platform's XExecutionStack: the call stack of one thread, by display name.
package com.intellij.xdebugger.frame

abstract class XExecutionStack(val displayName: String)
