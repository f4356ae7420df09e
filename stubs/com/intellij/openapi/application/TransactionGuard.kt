// Stand-in for the IDE platform's TransactionGuard: runs a transaction later, unless what it belongs to is disposed by then.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

class TransactionGuard private constructor() {
  fun submitTransactionLater(parentDisposable: Disposable, transaction: Runnable) {
    // Runs on a pooled thread in this stub, not the UI thread.
    ApplicationManager.getApplication().invokeLater { if (!Disposer.isDisposed(parentDisposable)) transaction.run() }
  }

  companion object {
    private val instance = TransactionGuard()

    @JvmStatic
    fun getInstance(): TransactionGuard = instance
  }
}
