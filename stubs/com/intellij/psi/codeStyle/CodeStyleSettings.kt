// Stand-in for the IDE platform's CodeStyleSettings: holds one instance of each language's custom settings, made on first use,
// the general indent options and each language's indent options (the general ones until changed).
package com.intellij.psi.codeStyle

import com.intellij.lang.Language

open class CodeStyleSettings {
  private val customSettings = HashMap<Class<*>, CustomCodeStyleSettings>()
  private val languageIndentOptions = HashMap<Language, CommonCodeStyleSettings.IndentOptions>()
  val indentOptions: CommonCodeStyleSettings.IndentOptions = CommonCodeStyleSettings.IndentOptions()

  @Synchronized
  open fun <T : CustomCodeStyleSettings> getCustomSettings(settingsClass: Class<T>): T =
    settingsClass.cast(customSettings.getOrPut(settingsClass) {
      settingsClass.getConstructor(CodeStyleSettings::class.java).newInstance(this)
    })

  @Synchronized
  open fun getLanguageIndentOptions(language: Language): CommonCodeStyleSettings.IndentOptions =
    languageIndentOptions.getOrPut(language) { indentOptions.copy() }
}
