// Stand-in for the IDE platform's LocalFileSystem: finds the files and folders of this machine.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl
import java.io.File

class LocalFileSystem private constructor() {
  fun findFileByPath(path: String): VirtualFile? = findFileByIoFile(File(path))

  fun findFileByIoFile(file: File): VirtualFile? = if (file.exists()) VirtualFileImpl(file) else null

  companion object {
    private val instance = LocalFileSystem()

    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}
