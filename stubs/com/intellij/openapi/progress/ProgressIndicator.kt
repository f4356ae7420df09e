// Stand-in for the IDE platform's ProgressIndicator: the text, second text and done fraction of a running task, and its cancellation.
package com.intellij.openapi.progress

interface ProgressIndicator {
  fun getText(): String?
  fun setText(text: String?)
  fun getText2(): String?
  fun setText2(text: String?)
  fun getFraction(): Double
  fun setFraction(fraction: Double)
  fun isIndeterminate(): Boolean
  fun setIndeterminate(indeterminate: Boolean)
  fun cancel()
  fun isCanceled(): Boolean
}
