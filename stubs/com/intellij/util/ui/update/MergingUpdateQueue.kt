// Stand-in for the IDE platform's MergingUpdateQueue: runs the queued updates after `mergingTimeSpan` ms of quiet, on its own thread
// (on the event dispatch thread when `executeInDispatchThread`), dropping those with an equal identity or eaten by a later one.
package com.intellij.util.ui.update

import com.intellij.openapi.Disposable
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * isActive, activationComponent and parent are ignored here, so updates always run, unlike the
 * platform's queue, which holds them while inactive.
 */
class MergingUpdateQueue(val name: String, private val mergingTimeSpan: Int, isActive: Boolean, modalityStateComponent: JComponent?,
                         parent: Disposable?, activationComponent: JComponent?, private val executeInDispatchThread: Boolean) {
  private val updates = LinkedHashMap<Any, Update>()
  private var flush: ScheduledFuture<*>? = null

  fun queue(update: Update) {
    synchronized(updates) {
      updates.values.removeIf { update.canEat(it) }
      if (updates.values.none { it.canEat(update) }) {
        updates.remove(update.identity)
        updates[update.identity] = update
      }
      flush?.cancel(false)
      flush = executor.schedule(::flush, mergingTimeSpan.toLong(), TimeUnit.MILLISECONDS)
    }
  }

  private fun flush() {
    val toRun = synchronized(updates) { updates.values.toList().also { updates.clear() } }
    for (update in toRun) {
      if (executeInDispatchThread) SwingUtilities.invokeAndWait(update) else update.run()
    }
  }

  private companion object {
    val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "MergingUpdateQueue").apply { isDaemon = true } }
  }
}
