// Stand-in for the IDE platform's PsiManagerEx: the PSI manager with its file manager.
package com.intellij.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.file.impl.FileManager

class PsiManagerEx internal constructor(project: Project) : PsiManager(project) {
  val fileManager: FileManager = FileManager(this)

  companion object {
    @JvmStatic
    fun getInstanceEx(project: Project): PsiManagerEx = getInstance(project) as PsiManagerEx
  }
}
