// Stand-in for the IDE platform's CodeStyleSettingsModifier (extension com.intellij.codeStyleSettingsModifier): changes the code
// style of a file, and gives the status-bar part that shows it.
package com.intellij.psi.codeStyle.modifier

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import java.util.function.Consumer

interface CodeStyleSettingsModifier {
  /** @return true if [settings] were changed for [file] */
  fun modifySettings(settings: TransientCodeStyleSettings, file: PsiFile): Boolean

  fun getStatusBarUiContributor(transientSettings: TransientCodeStyleSettings): CodeStyleStatusBarUIContributor? = null

  /** What turns this modifier off in the given settings. */
  fun getDisablingFunction(project: Project): Consumer<CodeStyleSettings>? = null
}
