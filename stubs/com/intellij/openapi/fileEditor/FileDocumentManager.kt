// Stand-in for the IDE platform's FileDocumentManager: the document of each local file, read on first use; saving writes the
// file and publishes a content change (from save) on the application's VFS_CHANGES.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl
import java.util.concurrent.ConcurrentHashMap

class FileDocumentManager private constructor() {
  private val documents = ConcurrentHashMap<VirtualFile, Document>()
  private val savedStamps = ConcurrentHashMap<Document, Long>()

  fun getDocument(file: VirtualFile): Document? {
    if (file.isDirectory) return null
    // Bytes are decoded with the JVM's default charset and line separators are kept as read, while
    // the platform uses the file's charset and turns separators into plain newlines.
    return documents.computeIfAbsent(file) { DocumentImpl(String(file.contentsToByteArray())).also { savedStamps[it] = it.modificationStamp } }
  }

  fun getCachedDocument(file: VirtualFile): Document? = documents[file]

  fun getFile(document: Document): VirtualFile? = documents.entries.firstOrNull { it.value === document }?.key

  fun isDocumentUnsaved(document: Document): Boolean = savedStamps[document] != document.modificationStamp

  fun isFileModified(file: VirtualFile): Boolean = getCachedDocument(file)?.let(::isDocumentUnsaved) ?: false

  fun getUnsavedDocuments(): Array<Document> = documents.values.filter(::isDocumentUnsaved).toTypedArray()

  /** Reads the files' documents anew from the disk. */
  fun reloadFiles(vararg files: VirtualFile) {
    for (file in files) {
      val document = documents[file] ?: continue
      document.setText(String(file.contentsToByteArray()))
      savedStamps[document] = document.modificationStamp
    }
  }

  fun saveDocument(document: Document) {
    val file = getFile(document) as? VirtualFileImpl ?: return
    file.file.writeText(document.text)
    savedStamps[document] = document.modificationStamp
    ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES)
      .after(listOf(VFileContentChangeEvent(this, file, true)))
  }

  companion object {
    private val instance = FileDocumentManager()

    @JvmStatic
    fun getInstance(): FileDocumentManager = instance
  }
}
