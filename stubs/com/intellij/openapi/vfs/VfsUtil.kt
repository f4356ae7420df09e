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

  /**
   * Any file other than a VirtualFileImpl throws ClassCastException here, unlike the platform.
   */
  @JvmStatic
  fun saveText(file: VirtualFile, text: String) {
    (file as VirtualFileImpl).file.writeText(text, file.charset)
  }

  @JvmStatic
  fun findRelativeFile(baseDir: VirtualFile, relativePath: String): VirtualFile? = baseDir.findFileByRelativePath(relativePath)

  /** Visits [root] and, depth first, what lies under it, until [processor] answers false. */
  @JvmStatic
  fun processFileRecursivelyWithoutIgnored(root: VirtualFile, processor: com.intellij.util.Processor<VirtualFile>): Boolean =
    processor.process(root) && root.children.all { processFileRecursivelyWithoutIgnored(it, processor) }
}
