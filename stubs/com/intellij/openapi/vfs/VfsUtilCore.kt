// Stand-in for the IDE platform's VfsUtilCore: walks folder trees.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl
import java.nio.file.Files

object VfsUtilCore {
  /** Visits [file] and, depth first, what lies under it; symlinked folders are not entered when the visitor says NO_FOLLOW_SYMLINKS. */
  @JvmStatic
  fun visitChildrenRecursively(file: VirtualFile, visitor: VirtualFileVisitor<*>) {
    visitor.visitFileEx(file)
    if (!file.isDirectory) return
    if (!visitor.followSymlinks && file is VirtualFileImpl && Files.isSymbolicLink(file.file.toPath())) return
    for (child in file.children) visitChildrenRecursively(child, visitor)
  }
}
