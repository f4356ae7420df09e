// Stand-in for the C++ front end's OCPCHCache: a precompiled header is one that a configuration's compiler includes implicitly (-include).
package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlin.streams.asSequence

object OCPCHCache {
  @JvmStatic
  fun isPrecompiledHeader(file: VirtualFile, project: Project): Boolean =
    OCWorkspace.getInstance(project).configurations.any { configuration ->
      configuration.allCompilerSettings.asSequence().any { file in it.implicitIncludes }
    }
}
