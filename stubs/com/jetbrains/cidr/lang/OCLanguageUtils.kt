// Stand-in for the C++ front end's OCLanguageUtils: the file type of C/C++ sources, the language their settings are kept under,
// whether a file is one (by its extension) and its PSI as a C/C++ file.
package com.jetbrains.cidr.lang

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.psi.OCFile

object OCLanguageUtils {
  @JvmStatic
  fun getBaseFileType(): FileType = OCFileType.INSTANCE

  @JvmStatic
  fun getConfigLanguage(): Language = OCLanguage.getInstance()

  /** A C-family source or header, told by its name's extension. */
  @JvmStatic
  fun isSupported(file: VirtualFile): Boolean =
    !file.isDirectory && file.extension.orEmpty().lowercase().let { it in OCFileTypeHelpers.sourceExtensions() || it in OCFileTypeHelpers.headerExtensions() }

  @JvmStatic
  fun asOCFile(file: PsiFile): OCFile? = file as? OCFile
}
