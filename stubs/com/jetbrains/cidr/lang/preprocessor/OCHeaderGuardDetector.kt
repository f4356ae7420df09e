// Stand-in for the C++ front end's OCHeaderGuardDetector: finds a header guard in a file's text (the front end reads its preprocessor tree).
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.psi.PsiFile

object OCHeaderGuardDetector {
  private val COMMENTS = Regex("//[^\n]*|/\\*.*?\\*/", RegexOption.DOT_MATCHES_ALL)
  private val OPENING = Regex("\\s*#\\s*(?:ifndef\\s+(\\w+)|if\\s+!\\s*defined\\s*\\(?\\s*(\\w+)\\s*\\)?)\\s*\n\\s*#\\s*define\\s+(\\w+)\\b.*", RegexOption.DOT_MATCHES_ALL)
  private val CLOSING = Regex(".*\n\\s*#\\s*endif\\b[^\n]*\\s*", RegexOption.DOT_MATCHES_ALL)

  /** The guard of a file that opens with `#ifndef X` + `#define X` and ends with `#endif` (which may be missing if [maybeWithoutLastEndif]). */
  @JvmStatic
  fun findHeaderGuard(file: PsiFile, maybeWithoutLastEndif: Boolean): OCHeaderGuardInfo? {
    val text = file.getText().replace(COMMENTS, " ")
    val opening = OPENING.matchEntire(text) ?: return null
    val name = opening.groupValues[1].ifEmpty { opening.groupValues[2] }
    if (name != opening.groupValues[3]) return null
    return if (maybeWithoutLastEndif || CLOSING.matches(text)) OCHeaderGuardInfo(name) else null
  }
}
