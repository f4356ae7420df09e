/*
 * Puts the given toggle actions under one button with the settings icon; the children always come
 * from the list passed in at construction.
 */
package com.intellij.cidr.translateCode

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction

/** The translator's options and the editor's own, under one options button. */
class TranslationOptionsGroup(private val options: List<ToggleAction>) : DefaultActionGroup(*options.toTypedArray()) {
  init {
    templatePresentation.text = CidrTranslateCodeBundle.message("action.CidrTranslationOptions.text")
    templatePresentation.icon = AllIcons.General.Settings
  }

  /**
   * Always the constructor's list, in its order.
   */
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = options.toTypedArray()
}
