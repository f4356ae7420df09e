// Stand-in for the IDE platform's NonBlockingReadAction: a computation run on an executor (the host has no write lock to yield
// to), its result handed to a consumer on the UI thread.
package com.intellij.openapi.application

import java.util.concurrent.Callable
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.function.Consumer
import javax.swing.SwingUtilities

class NonBlockingReadAction<T> internal constructor(private val computation: Callable<T>, private val uiConsumer: Consumer<T>? = null) {
  fun finishOnUiThread(modality: ModalityState, consumer: Consumer<T>): NonBlockingReadAction<T> = NonBlockingReadAction(computation, consumer)

  fun submit(executor: Executor): CompletableFuture<T> = CompletableFuture.supplyAsync({ computation.call() }, executor).whenComplete { result, _ ->
    if (uiConsumer != null) SwingUtilities.invokeLater { uiConsumer.accept(result) }
  }
}
