// Stand-in for the IDE platform's Alarm: runs requests after a delay, on the Swing thread or a pooled one; none once its parent
// is disposed.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class Alarm(private val threadToUse: ThreadToUse, private val parentDisposable: Disposable) {
  enum class ThreadToUse { SWING_THREAD, POOLED_THREAD }

  /**
   * The modality state is ignored here; the platform's Alarm respects it.
   */
  fun addRequest(request: Runnable, delayMillis: Int, modalityState: ModalityState) {
    scheduler.schedule({
      if (Disposer.isDisposed(parentDisposable)) return@schedule
      if (threadToUse == ThreadToUse.SWING_THREAD) SwingUtilities.invokeLater(request) else request.run()
    }, delayMillis.toLong(), TimeUnit.MILLISECONDS)
  }

  companion object {
    private val scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "Alarm").apply { isDaemon = true } }
  }
}
