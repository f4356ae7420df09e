// Stand-in for the IDE platform's FileManager: finds the PSI of files, and the view provider of PSI already made.
package com.intellij.psi.impl.file.impl

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

class FileManager internal constructor(private val manager: PsiManager) {
  fun findFile(file: VirtualFile): PsiFile? = manager.findFile(file)

  fun findCachedViewProvider(file: VirtualFile): FileViewProvider? = manager.findCachedFile(file)?.getViewProvider()
}
