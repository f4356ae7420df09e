// Stand-in for the IDE platform's DebugUtil: a PSI tree as indented text.
package com.intellij.psi.impl

import com.intellij.psi.PsiElement

object DebugUtil {
  @JvmStatic
  fun psiToString(element: PsiElement, skipWhitespaces: Boolean): String {
    val out = StringBuilder()
    fun dump(e: PsiElement, indent: Int) {
      if (skipWhitespaces && e.getText().isBlank()) return
      out.append("  ".repeat(indent)).append(e).append('\n')
      e.getChildren().forEach { dump(it, indent + 1) }
    }
    dump(element, 0)
    return out.toString()
  }
}
