// Stand-in for the IDE platform's IndentStatusBarUIContributor: a status-bar contributor showing indent options ("3 spaces", "Tab").
package com.intellij.psi.codeStyle

import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.modifier.CodeStyleStatusBarUIContributor

abstract class IndentStatusBarUIContributor(val indentOptions: CommonCodeStyleSettings.IndentOptions) : CodeStyleStatusBarUIContributor {
  override fun getActionGroupTitle(): String? = "Indent"

  override fun getStatusText(psiFile: PsiFile): String =
    if (indentOptions.USE_TAB_CHARACTER) "Tab" else "${indentOptions.INDENT_SIZE} spaces"
}
