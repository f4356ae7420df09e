package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.modulemap.ModuleMapModules
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol
import com.jetbrains.cidr.lang.symbols.symtable.serialization.SerializationSession
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot

/** The modules that the module maps of a configuration's header search roots declare (project service). */
abstract class ModuleMapManager {
  /**
   * What findModule searches: the modules of all the configuration's header search roots.
   */
  abstract fun getModules(configuration: OCResolveConfiguration?): ModuleMapModules

  /**
   * The modules declared by the module map of that one root.
   */
  abstract fun getModules(configuration: OCResolveConfiguration?, root: HeadersSearchRoot): ModuleMapModules

  abstract fun getModules(configuration: OCResolveConfiguration?,
                          root: HeadersSearchRoot,
                          serializationSession: SerializationSession?): ModuleMapModules

  abstract fun getHeaderSearchRoots(configuration: OCResolveConfiguration?): List<HeadersSearchRoot>

  /** The module or submodule of that qualified name (`Outer.Inner`) in the configuration. */
  fun findModule(qualifiedName: String, configuration: OCResolveConfiguration?): ModuleMapModuleSymbol? =
    getModules(configuration).findModule(qualifiedName)

  companion object {
    // One instance per project, from the project's service container.
    @JvmStatic
    fun getInstance(project: Project): ModuleMapManager = project.getService(ModuleMapManager::class.java)
  }
}
