// Stand-in for the IDE platform's DebuggerSupport: the debugger whose handlers the debugger actions use.
package com.intellij.xdebugger.impl

open class DebuggerSupport
