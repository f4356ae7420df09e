// Stand-in for the IDE platform's InlayHintsSettings: whether a language's editors show inlay hints, on until turned off.
package com.intellij.codeInsight.hints

import com.intellij.lang.Language
import java.util.concurrent.ConcurrentHashMap

class InlayHintsSettings private constructor() {
  private val hintsOff: MutableSet<String> = ConcurrentHashMap.newKeySet()

  fun hintsEnabled(language: Language): Boolean = language.id !in hintsOff

  fun setHintsEnabledForLanguage(language: Language, enabled: Boolean) {
    if (enabled) hintsOff.remove(language.id) else hintsOff.add(language.id)
  }

  companion object {
    private val instance = InlayHintsSettings()

    @JvmStatic
    fun instance(): InlayHintsSettings = instance
  }
}
