// Stand-in for the IDE platform's ProjectScope: the project's files are those in its folder.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import java.io.File

object ProjectScope {
  @JvmStatic
  fun getProjectScope(project: Project): GlobalSearchScope = GlobalSearchScope { file ->
    file.isInLocalFileSystem() && project.basePath != null && FileUtil.isAncestor(File(project.basePath), File(file.path), false)
  }
}
