// Stand-in for the IDE platform's CodeStyle: the code style settings of each project, and of a file: the project's as the
// registered code style modifiers (com.intellij.codeStyleSettingsModifier) change them for it.
package com.intellij.application.options

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyKey
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CustomCodeStyleSettings
import com.intellij.psi.codeStyle.modifier.CodeStyleSettingsModifier
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings

object CodeStyle {
  private val SETTINGS = NotNullLazyKey.createLazyKey<CodeStyleSettings, Project>("CodeStyleSettings") { CodeStyleSettings() }
  private val MODIFIERS = ExtensionPointName<CodeStyleSettingsModifier>("com.intellij.codeStyleSettingsModifier")

  @JvmStatic
  fun getSettings(project: Project): CodeStyleSettings = SETTINGS.getValue(project)

  @JvmStatic
  fun getSettings(file: PsiFile): CodeStyleSettings {
    val base = getSettings(file.getProject())
    for (modifier in MODIFIERS.extensionList) {
      val transient = TransientCodeStyleSettings(file, base)
      if (modifier.modifySettings(transient, file)) return transient.also { it.modifier = modifier }
    }
    return base
  }

  /**
   * Project settings only: unlike the platform, no modifier's change for the file applies here.
   */
  @JvmStatic
  fun <T : CustomCodeStyleSettings> getCustomSettings(file: PsiFile, settingsClass: Class<T>): T =
    getSettings(file.getProject()).getCustomSettings(settingsClass)
}
