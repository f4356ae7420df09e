// Stand-in for the IDE platform's ProgressWrapper: an indicator for work run on another thread on behalf of [indicator] (the same one here).
package com.intellij.openapi.progress.util

import com.intellij.openapi.progress.ProgressIndicator

object ProgressWrapper {
  @JvmStatic
  fun wrap(indicator: ProgressIndicator?): ProgressIndicator? = indicator
}
