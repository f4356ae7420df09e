// Stand-in for the IDE platform's TransactionGuard: runs a transaction later, unless what it belongs to is disposed by then.
package com.intellij.openapi.application

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project

class TransactionGuard private constructor() {
  fun submitTransactionLater(parentDisposable: Disposable, transaction: Runnable) {
    ApplicationManager.getApplication().invokeLater { if ((parentDisposable as? Project)?.isDisposed != true) transaction.run() }
  }

  companion object {
    private val instance = TransactionGuard()

    @JvmStatic
    fun getInstance(): TransactionGuard = instance
  }
}
