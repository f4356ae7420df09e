// Stand-in for the IDE platform's PlainTextLanguage: the language of plain text.
package com.intellij.openapi.fileTypes

import com.intellij.lang.Language

class PlainTextLanguage private constructor() : Language("TEXT") {
  companion object {
    @JvmField
    val INSTANCE = PlainTextLanguage()
  }
}
