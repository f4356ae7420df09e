// Stand-in for the IDE platform's QueueProcessor: hands the added items, in order, to the processor on a thread of its own.
package com.intellij.util.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.function.Consumer

class QueueProcessor<T>(private val processor: Consumer<in T>) {
  private val executor = Executors.newSingleThreadExecutor { Thread(it, "QueueProcessor").apply { isDaemon = true } }
  private var last: Future<*> = CompletableFuture.completedFuture(null)

  @Synchronized
  fun add(item: T) {
    last = executor.submit { processor.accept(item) }
  }

  /** Waits until the items added so far are processed. */
  fun waitFor() {
    synchronized(this) { last }.get()
  }
}
