// Stand-in for the IDE platform's FileTypeManager: tells a file's type (as the FileTypeRegistry does).
package com.intellij.openapi.fileTypes

import com.intellij.openapi.vfs.VirtualFile

class FileTypeManager private constructor() {
  fun getFileTypeByFile(file: VirtualFile): FileType = file.fileType

  companion object {
    private val instance = FileTypeManager()

    @JvmStatic
    fun getInstance(): FileTypeManager = instance
  }
}
