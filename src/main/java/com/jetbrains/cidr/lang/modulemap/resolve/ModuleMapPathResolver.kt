package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.vfs.VirtualFile

/** Finds the files a module map names by path. */
interface ModuleMapPathResolver {
  /**
   * Each gives null when nothing of the asked kind is found.
   */
  fun resolveHeader(path: String): VirtualFile?

  fun resolveDir(path: String): VirtualFile?
}
