// Stand-in for the IDE platform's VirtualFileVisitor: told of each file of a tree that VfsUtilCore walks.
package com.intellij.openapi.vfs

abstract class VirtualFileVisitor<T> protected constructor(vararg options: Option) {
  class Option internal constructor()

  class Result internal constructor()

  internal val followSymlinks: Boolean = options.none { it === NO_FOLLOW_SYMLINKS }

  open fun visitFileEx(file: VirtualFile): Result = CONTINUE

  companion object {
    @JvmField
    val NO_FOLLOW_SYMLINKS = Option()

    @JvmField
    val CONTINUE = Result()
  }
}
