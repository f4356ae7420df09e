/*
 * Implements the CIDR search scope check by passing the project-sources-or-libraries question
 * straight to OCSearchScope.
 */
package com.jetbrains.cidr.lang.search.scopes

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.workspace.CidrSearchScopeProvider

class OCCidrSearchScopeProvider : CidrSearchScopeProvider {
  override fun isInProjectSourcesOrLibraries(project: Project, file: VirtualFile) =
    OCSearchScope.isInProjectSourcesOrLibraries(project, file)
}
