// Stand-in for the IDE platform's AppUIExecutor: runs work later on the Swing thread, unless what it expires with is disposed.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.SwingUtilities

class AppUIExecutor private constructor(private val expireWith: Disposable?) {
  fun later(): AppUIExecutor = this

  fun expireWith(disposable: Disposable): AppUIExecutor = AppUIExecutor(disposable)

  fun submit(task: Runnable) = SwingUtilities.invokeLater { if (expireWith == null || !Disposer.isDisposed(expireWith)) task.run() }

  companion object {
    @JvmStatic
    fun onWriteThread(): AppUIExecutor = AppUIExecutor(null)
  }
}
