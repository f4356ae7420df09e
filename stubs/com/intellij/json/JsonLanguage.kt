// Stand-in for the IDE's JSON plug-in's JsonLanguage.
package com.intellij.json

import com.intellij.lang.Language

class JsonLanguage private constructor() : Language("JSON") {
  companion object {
    @JvmField
    val INSTANCE = JsonLanguage()
  }
}
