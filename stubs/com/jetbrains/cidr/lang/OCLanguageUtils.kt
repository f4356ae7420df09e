// Stand-in for the C++ front end's OCLanguageUtils: the file type of C/C++ sources.
package com.jetbrains.cidr.lang

import com.intellij.openapi.fileTypes.FileType

object OCLanguageUtils {
  @JvmStatic
  fun getBaseFileType(): FileType = OCFileType.INSTANCE
}
