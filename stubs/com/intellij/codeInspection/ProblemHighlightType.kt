// Stand-in for the IDE platform's ProblemHighlightType: how a problem is shown.
package com.intellij.codeInspection

/**
 * The platform has more kinds, such as ERROR and INFORMATION.
 */
enum class ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING,
  LIKE_UNUSED_SYMBOL,
  WEAK_WARNING,
}
