// Stand-in for the IDE platform's VfsUtilCore: walks folder trees and finds their roots.
package com.intellij.openapi.vfs

import com.intellij.openapi.vfs.newvfs.impl.VirtualFileImpl
import java.nio.file.Files

object VfsUtilCore {
  @JvmStatic
  @Throws(java.io.IOException::class)
  fun loadText(file: VirtualFile): String = String(file.contentsToByteArray(), file.charset)

  /** The deepest folder (or file) that both files are in, by their paths; null when they share none. */
  @JvmStatic
  fun getCommonAncestor(file1: VirtualFile, file2: VirtualFile): VirtualFile? {
    val ancestors1 = generateSequence(file1) { it.parent }.toList()
    return generateSequence(file2) { it.parent }.firstOrNull { a -> ancestors1.any { it.path == a.path } }
  }

  /** Visits [file] and, depth first, what lies under it; symlinked folders are not entered when the visitor says NO_FOLLOW_SYMLINKS. */
  @JvmStatic
  fun visitChildrenRecursively(file: VirtualFile, visitor: VirtualFileVisitor<*>) {
    // The visitor's result is ignored here, so a visitor cannot skip a folder's children as it can
    // in the platform.
    visitor.visitFileEx(file)
    if (!file.isDirectory) return
    if (!visitor.followSymlinks && file is VirtualFileImpl && Files.isSymbolicLink(file.file.toPath())) return
    for (child in file.children) visitChildrenRecursively(child, visitor)
  }

  /** The topmost folder above [file] (the file system's root). */
  @JvmStatic
  fun getRootFile(file: VirtualFile): VirtualFile = generateSequence(file) { it.parent }.last()

  @JvmStatic
  fun virtualToIoFile(file: VirtualFile): java.io.File = java.io.File(file.path)

  /** The path of [file] below [ancestor] with [separator] between names; null when it isn't below it. */
  @JvmStatic
  fun getRelativePath(file: VirtualFile, ancestor: VirtualFile, separator: Char): String? {
    val names = generateSequence(file) { it.parent }.takeWhile { it != ancestor }.map { it.name }.toList()
    return if (generateSequence(file) { it.parent }.any { it == ancestor }) names.reversed().joinToString(separator.toString()) else null
  }
}
