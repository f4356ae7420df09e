// Stand-in for the IDE platform's CancellablePromise: a future that also tells when it is done, whatever its outcome.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.function.Consumer

class CancellablePromise<T> : CompletableFuture<T>() {
  fun onProcessed(action: Consumer<in T?>): CancellablePromise<T> {
    whenComplete { result, _ -> action.accept(result) }
    return this
  }
}
