package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Tells which files a project's searches look in. */
interface CidrSearchScopeProvider {
  /**
   * Answers true when the file lies in the project's sources or its libraries.
   */
  fun isInProjectSourcesOrLibraries(project: Project, file: VirtualFile): Boolean
}
