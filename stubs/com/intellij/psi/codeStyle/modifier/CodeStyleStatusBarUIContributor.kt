// Stand-in for the IDE platform's CodeStyleStatusBarUIContributor: what the code style status-bar widget shows for a file whose
// code style a modifier changed, and the actions of its popup.
package com.intellij.psi.codeStyle.modifier

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

interface CodeStyleStatusBarUIContributor {
  fun areActionsAvailable(file: VirtualFile): Boolean

  fun getActions(file: PsiFile): Array<AnAction>?

  fun getActionGroupTitle(): String?

  fun getStatusText(psiFile: PsiFile): String

  fun createDisableAction(project: Project): AnAction?
}
