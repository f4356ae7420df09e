// Stand-in for the IDE platform's XSuspendContext: the state of a suspended process, with the execution stack selected.
package com.intellij.xdebugger.frame

abstract class XSuspendContext {
  open val activeExecutionStack: XExecutionStack? get() = null
}
