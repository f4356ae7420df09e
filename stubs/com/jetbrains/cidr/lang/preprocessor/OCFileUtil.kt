// Stand-in for the C++ front end's OCFileUtil: the virtual file of a PSI file.
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

object OCFileUtil {
  @JvmStatic
  fun getVirtualFile(file: PsiFile): VirtualFile = file.getVirtualFile()
}
