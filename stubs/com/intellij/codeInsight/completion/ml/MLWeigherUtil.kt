// Stand-in for the IDE platform's MLWeigherUtil: there is no machine-learned ranking model here, so no weigher for it.
package com.intellij.codeInsight.completion.ml

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.lookup.LookupElementWeigher

object MLWeigherUtil {
  @JvmStatic
  fun findMLWeigher(location: CompletionLocation): LookupElementWeigher? = null
}
