// Stand-in for the IDE platform's LocalFileSystem: finds the files and folders of this machine, one VirtualFile for each path.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl
import java.io.File

class LocalFileSystem private constructor() {
  fun findFileByPath(path: String): VirtualFile? = findFileByIoFile(File(path))

  fun findFileByIoFile(file: File): VirtualFile? =
    if (file.exists()) files.computeIfAbsent(file.absoluteFile.normalize().path) { VirtualFileImpl(File(it)) } else null

  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)

  private val files = java.util.concurrent.ConcurrentHashMap<String, VirtualFile>()

  /** Nothing to refresh: files are read from disk each time. */
  fun refreshIoFiles(files: Iterable<File>, async: Boolean, recursive: Boolean, onFinish: Runnable?) {}

  companion object {
    private val instance = LocalFileSystem()

    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}
