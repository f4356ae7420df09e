// Stand-in for the IDE platform's ProcessHandler: controls a started process.
package com.intellij.execution.process

abstract class ProcessHandler {
  abstract fun destroyProcess()

  abstract fun waitFor(): Boolean
}
