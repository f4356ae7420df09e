// Stand-in for the IDE platform's ProgressIndicatorBase: a progress indicator keeping its texts and fraction, cancelled once.
package com.intellij.openapi.progress.util

import com.intellij.openapi.progress.ProgressIndicator

open class ProgressIndicatorBase : ProgressIndicator {
  @Volatile private var text: String? = null
  @Volatile private var text2: String? = null
  @Volatile private var fraction = 0.0
  @Volatile private var indeterminate = true
  @Volatile private var canceled = false

  override fun getText(): String? = text
  override fun setText(text: String?) { this.text = text }
  override fun getText2(): String? = text2
  override fun setText2(text: String?) { text2 = text }
  override fun getFraction(): Double = fraction
  override fun setFraction(fraction: Double) { this.fraction = fraction }
  override fun isIndeterminate(): Boolean = indeterminate
  override fun setIndeterminate(indeterminate: Boolean) { this.indeterminate = indeterminate }
  /**
   * Only sets the flag here; the platform's cancel also notifies ProgressManager of the cancelled
   * indicator.
   */
  override fun cancel() { canceled = true }
  override fun isCanceled(): Boolean = canceled
}
