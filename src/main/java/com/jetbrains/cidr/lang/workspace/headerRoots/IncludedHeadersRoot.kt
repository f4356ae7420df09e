/*
 * Makes one header search folder a header root: its name and file are the folder, it is valid
 * while the folder is, and processChildren visits nothing and returns true. The module map is
 * found on disk inside the folder, and its possible locations add one root of the same kind for
 * each direct subfolder.
 */
package com.jetbrains.cidr.lang.workspace.headerRoots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.search.PsiElementProcessor
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapDefaultPathResolver
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapPathResolver
import java.io.File

/** A header search folder (`-I`, `-isystem`): its module map is `module.modulemap` (or the older `module.map`) in it. */
class IncludedHeadersRoot(project: Project?, private val folder: VirtualFile, val kind: HeadersSearchPath.Kind) : HeadersRoot(project) {
  override val name: String
    get() = folder.path

  override val virtualFile: VirtualFile
    get() = folder

  override val isValid: Boolean
    get() = folder.isValid

  override fun processChildren(processor: PsiElementProcessor<PsiFileSystemItem>): Boolean = true

  /** As Clang looks for modules: the folder and each folder in it. */
  override val possibleModuleMapLocations: Collection<HeadersSearchRoot>
    get() = listOf(this) + folder.children.filter { it.isDirectory }.map { IncludedHeadersRoot(project, it, kind) }

  /**
   * Tries module.modulemap before module.map, so a folder holding both uses module.modulemap.
   * Returns null when neither is a regular file.
   */
  override fun findModuleMapFile(): File? =
    MODULE_MAP_NAMES.map { File(folder.path, it) }.firstOrNull { it.isFile }

  override fun createModuleMapPathResolver(): ModuleMapPathResolver = ModuleMapDefaultPathResolver(folder, VfsUtilCore.getRootFile(folder))

  /**
   * Two roots are equal only when both folder and kind match, so the same folder under -I and
   * -isystem gives two distinct roots.
   */
  override fun equals(other: Any?): Boolean = other is IncludedHeadersRoot && other.folder == folder && other.kind == kind

  /**
   * Hashes only the folder, which stays consistent with equals because equal roots always share
   * their folder.
   */
  override fun hashCode(): Int = folder.hashCode()

  companion object {
    private val MODULE_MAP_NAMES = listOf("module.modulemap", "module.map")
  }
}
