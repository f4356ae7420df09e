// Stand-in for the IDE platform's CodeStyleStatusBarWidgetFactory: the widget's own action opening the indent settings (the host
// has no settings dialog, so it prints the file's indent options).
package com.intellij.psi.codeStyle.statusbar

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.psi.PsiFile

object CodeStyleStatusBarWidgetFactory {
  @JvmStatic
  fun createDefaultIndentConfigureAction(psiFile: PsiFile): AnAction = DumbAwareAction.create("Configure Indents for ${psiFile.getLanguage().id}...") {
    val options = CodeStyle.getSettings(psiFile.getProject()).getLanguageIndentOptions(psiFile.getLanguage())
    println("[INDENT] ${psiFile.getName()}: indent ${options.INDENT_SIZE}, tab ${options.TAB_SIZE}, tabs ${options.USE_TAB_CHARACTER}")
  }
}
