// Stand-in for the IDE platform's parameter-hint settings (HintUtilsKt): whether a language's editors show parameter hints, on
// until turned off.
package com.intellij.codeInsight.hints

import com.intellij.lang.Language
import java.util.concurrent.ConcurrentHashMap

private val parameterHintsOff: MutableSet<String> = ConcurrentHashMap.newKeySet()

fun isParameterHintsEnabledForLanguage(language: Language): Boolean = language.id !in parameterHintsOff

fun setShowParameterHintsForLanguage(value: Boolean, language: Language) {
  if (value) parameterHintsOff.remove(language.id) else parameterHintsOff.add(language.id)
}
