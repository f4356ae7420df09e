// Stand-in for the IDE platform's DocumentUtil.
package com.intellij.util

import com.intellij.openapi.editor.Document

object DocumentUtil {
  @JvmStatic
  fun isValidLine(line: Int, document: Document): Boolean = line >= 0 && line < document.lineCount
}
