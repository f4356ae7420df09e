// Stand-in for the IDE platform's VfsUtil: finds the virtual file of a local file, and writes a file's text.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl
import java.io.File
import java.nio.file.Path

object VfsUtil {
  @JvmStatic
  fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file)

  @JvmStatic
  fun findFile(file: Path, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file.toFile())

  @JvmStatic
  fun saveText(file: VirtualFile, text: String) {
    (file as VirtualFileImpl).file.writeText(text, file.charset)
  }
}
