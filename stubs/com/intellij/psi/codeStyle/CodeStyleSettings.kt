// Stand-in for the IDE platform's CodeStyleSettings: holds one instance of each language's custom settings, made on first use.
package com.intellij.psi.codeStyle

class CodeStyleSettings {
  private val customSettings = HashMap<Class<*>, CustomCodeStyleSettings>()

  @Synchronized
  fun <T : CustomCodeStyleSettings> getCustomSettings(settingsClass: Class<T>): T =
    settingsClass.cast(customSettings.getOrPut(settingsClass) {
      settingsClass.getConstructor(CodeStyleSettings::class.java).newInstance(this)
    })
}
