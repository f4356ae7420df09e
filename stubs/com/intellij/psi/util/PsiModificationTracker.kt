// Stand-in for the IDE platform's PsiModificationTracker: the count of the changes of a project's PSI.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiManager

interface PsiModificationTracker : ModificationTracker {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiModificationTracker = PsiManager.getInstance(project).modificationTracker
  }
}
