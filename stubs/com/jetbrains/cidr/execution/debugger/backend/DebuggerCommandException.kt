// Stand-in for the debugger back end's DebuggerCommandException: a driver command the debugger refused.
package com.jetbrains.cidr.execution.debugger.backend

class DebuggerCommandException(message: String) : Exception(message)
