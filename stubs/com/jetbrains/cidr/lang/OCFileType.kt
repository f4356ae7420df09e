// Stand-in for the C++ front end's file type of C, C++ and Objective-C files; its files' PSI is OCFile.
package com.jetbrains.cidr.lang

import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.psi.OCFile

class OCFileType private constructor() : FileType {
  override val name: String = "ObjectiveC"

  companion object {
    @JvmField
    val INSTANCE = OCFileType()

    init {
      PsiManager.registerFileFactory(INSTANCE) { project, file -> OCFile(project, file) }
    }
  }
}
