// Stand-in for the IDE platform's TransientCodeStyleSettings: the code style of one file as a modifier changed it from the
// project's: its own indent options (copies of the project's), the project's custom settings.
package com.intellij.psi.codeStyle.modifier

import com.intellij.lang.Language
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings

class TransientCodeStyleSettings(val psiFile: PsiFile?, private val base: CodeStyleSettings) : CodeStyleSettings() {
  /** The modifier that changed these settings. */
  var modifier: CodeStyleSettingsModifier? = null

  override fun <T : CustomCodeStyleSettings> getCustomSettings(settingsClass: Class<T>): T = base.getCustomSettings(settingsClass)

  private val languageIndentOptions = HashMap<Language, CommonCodeStyleSettings.IndentOptions>()

  @Synchronized
  override fun getLanguageIndentOptions(language: Language): CommonCodeStyleSettings.IndentOptions =
    languageIndentOptions.getOrPut(language) { base.getLanguageIndentOptions(language).copy() }
}
