/*
 * Decides from raw compiler switches whether module maps are needed: for a project, when any of
 * its configurations uses modules; for a root, from the given configuration's switches alone.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot
import kotlin.streams.asSequence

/** Tells whether module maps are read: where a configuration compiles with Clang modules (`-fmodules`, `-fcxx-modules`, `-fmodule-map-file=`). */
object ModuleMapManagerRequestor {
  fun shouldBuildModuleMaps(project: Project?): Boolean =
    project != null && OCWorkspace.getInstance(project).configurations.any { usesModules(it) }

  /**
   * A null configuration counts as using modules.
   */
  fun shouldBuildModuleMap(root: HeadersSearchRoot, configuration: OCResolveConfiguration?): Boolean =
    configuration == null || usesModules(configuration)

  /**
   * Settings without switches count as having none. For example, "-fmodule-map-file=x.map" matches
   * by prefix, while "-fmodules-ts" passes none of the three tests.
   */
  private fun usesModules(configuration: OCResolveConfiguration): Boolean =
    configuration.allCompilerSettings.asSequence()
      .flatMap { (it.compilerSwitches ?: CidrCompilerSwitches.EMPTY).getList(CidrCompilerSwitches.Format.RAW) }
      .any { it == "-fmodules" || it == "-fcxx-modules" || it.startsWith("-fmodule-map-file=") }
}
