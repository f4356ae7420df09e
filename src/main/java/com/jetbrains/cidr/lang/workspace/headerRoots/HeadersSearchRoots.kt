package com.jetbrains.cidr.lang.workspace.headerRoots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File

/** The header roots of a compiler's search paths, in search order (paths that are no folder left out). */
class HeadersSearchRoots(project: Project?, paths: List<HeadersSearchPath>) {
  /**
   * Each root keeps only its path's kind; the recursive and project-tree flags are not carried
   * over.
   */
  val allRoots: List<HeadersSearchRoot> = paths.mapNotNull { path ->
    LocalFileSystem.getInstance().findFileByIoFile(File(path.path))?.takeIf { it.isDirectory }?.let { IncludedHeadersRoot(project, it, path.kind) }
  }
}
