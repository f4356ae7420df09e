// Stand-in for the IDE platform's GlobalSearchScope: a set of files.
package com.intellij.psi.search

import com.intellij.openapi.vfs.VirtualFile

fun interface GlobalSearchScope {
  fun contains(file: VirtualFile): Boolean
}
