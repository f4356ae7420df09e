package com.jetbrains.cidr.lang.workspace.headerRoots

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.search.PsiElementProcessor

/** A place the compiler finds headers in: a search folder, a framework, a module map named on the command line. */
abstract class HeadersSearchRoot {
  abstract val name: String

  /**
   * May be null for a root with no file behind it.
   */
  abstract val virtualFile: VirtualFile?

  abstract val isValid: Boolean

  abstract fun processChildren(processor: PsiElementProcessor<PsiFileSystemItem>): Boolean

  /** The roots whose module maps this root's headers may belong to: the root itself. */
  open val possibleModuleMapLocations: Collection<HeadersSearchRoot>
    get() = listOf(this)
}
