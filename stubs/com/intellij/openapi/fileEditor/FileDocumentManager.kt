// Stand-in for the IDE platform's FileDocumentManager: the document of a file, read from it.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

class FileDocumentManager private constructor() {
  fun getDocument(file: VirtualFile): Document? = if (file.isDirectory) null else Document(String(file.contentsToByteArray()))

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic
    fun getInstance(): FileDocumentManager = instance
  }
}
