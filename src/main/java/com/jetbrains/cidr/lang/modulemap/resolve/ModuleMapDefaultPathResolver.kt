/*
 * Resolves module map paths by walking them one segment at a time. resolveHeader accepts only a
 * file as the result, and resolveDir only a folder.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.vfs.VirtualFile

/** Paths relative to the module map's folder; absolute ones from the file system's root. */
class ModuleMapDefaultPathResolver(private val moduleMapDir: VirtualFile, private val rootDir: VirtualFile) : ModuleMapPathResolver {
  override fun resolveHeader(path: String): VirtualFile? = find(path)?.takeIf { !it.isDirectory }

  override fun resolveDir(path: String): VirtualFile? = find(path)?.takeIf { it.isDirectory }

  /**
   * Empty and "." segments are skipped, ".." steps to the parent, and any missing step gives null.
   * For example, "../inc/a.h" from folder m goes to m's parent, then inc, then a.h.
   */
  private fun find(path: String): VirtualFile? =
    path.split('/').filter { it.isNotEmpty() && it != "." }
      .fold(if (path.startsWith("/")) rootDir else moduleMapDir as VirtualFile?) { dir, name -> if (name == "..") dir?.parent else dir?.findChild(name) }
}
