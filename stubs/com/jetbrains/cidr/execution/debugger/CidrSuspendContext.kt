// Stand-in for the debugger back end's CidrSuspendContext: the stopped process with the thread stack selected in the frames view.
package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.frame.XSuspendContext

class CidrSuspendContext(override val activeExecutionStack: CidrExecutionStack?) : XSuspendContext()
