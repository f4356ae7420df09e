// Stand-in for the IDE platform's FileTypeRegistry: tells a file's type.
package com.intellij.openapi.fileTypes

import com.intellij.openapi.vfs.VirtualFile

class FileTypeRegistry private constructor() {
  fun isFileOfType(file: VirtualFile, type: FileType): Boolean = file.fileType == type

  companion object {
    private val instance = FileTypeRegistry()

    @JvmStatic
    fun getInstance(): FileTypeRegistry = instance
  }
}
