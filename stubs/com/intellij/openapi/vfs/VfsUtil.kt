// Stand-in for the IDE platform's VfsUtil: finds the virtual file of a java.io file.
package com.intellij.openapi.vfs

import java.io.File

object VfsUtil {
  @JvmStatic
  fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file)

  @JvmStatic
  fun findFile(path: java.nio.file.Path, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(path.toFile())

  @JvmStatic
  fun findRelativeFile(baseDir: VirtualFile, relativePath: String): VirtualFile? = baseDir.findFileByRelativePath(relativePath)

  /** Visits [root] and, depth first, what lies under it, until [processor] answers false. */
  @JvmStatic
  fun processFileRecursivelyWithoutIgnored(root: VirtualFile, processor: com.intellij.util.Processor<VirtualFile>): Boolean =
    processor.process(root) && root.children.all { processFileRecursivelyWithoutIgnored(it, processor) }
}
