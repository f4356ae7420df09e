// Stand-in for the IDE platform's VfsUtil: finds the virtual file of a java.io file.
package com.intellij.openapi.vfs

import java.io.File

object VfsUtil {
  @JvmStatic
  fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file)
}
