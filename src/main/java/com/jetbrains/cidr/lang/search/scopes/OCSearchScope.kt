package com.jetbrains.cidr.lang.search.scopes

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import java.io.File
import kotlin.streams.asSequence

object OCSearchScope {
  /** A file under the project folder (its sources) or under a header search path of one of its configurations (its libraries). */
  @JvmStatic
  fun isInProjectSourcesOrLibraries(project: Project, file: VirtualFile): Boolean {
    // The project folder plus every header search path of every configuration. A project without
    // basePath gives only the latter.
    val roots = listOfNotNull(project.basePath) + OCWorkspace.getInstance(project).configurations.asSequence()
      .flatMap { it.allCompilerSettings.asSequence() }.flatMap { it.headersSearchPaths }.map { it.path }
    // Not strict: a file that is a root itself counts as inside it.
    return roots.any { FileUtil.isAncestor(File(it), File(file.path), false) }
  }
}
