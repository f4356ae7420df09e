// Stand-in for the IDE platform's NonBlockingReadAction: a computation run on an executor (the host has no write lock to yield
// to), its result handed to a consumer on the UI thread when it is computed.
package com.intellij.openapi.application

import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Consumer
import javax.swing.SwingUtilities
import org.jetbrains.concurrency.CancellablePromise

class NonBlockingReadAction<T> internal constructor(private val computation: Callable<T>, private val uiConsumer: Consumer<T>? = null) {
  fun finishOnUiThread(modality: ModalityState, consumer: Consumer<T>): NonBlockingReadAction<T> = NonBlockingReadAction(computation, consumer)

  fun submit(executor: Executor): CancellablePromise<T> {
    val promise = CancellablePromise<T>()
    CompletableFuture.supplyAsync({ computation.call() }, executor).whenComplete { result, error ->
      if (error != null) promise.completeExceptionally(error)
      else SwingUtilities.invokeLater { uiConsumer?.accept(result); promise.complete(result) }
    }
    return promise
  }
}
