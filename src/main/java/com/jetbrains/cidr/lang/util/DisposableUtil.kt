/*
 * Runs a block on a Disposable, then disposes it through Disposer even if the block throws.
 */
package com.jetbrains.cidr.lang.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

inline fun <T : Disposable, R> T.use(block: (T) -> R): R {
  try {
    return block(this)
  } finally {
    Disposer.dispose(this)
  }
}
