/*
 * Describes a disk cache of module-map dependency names, stored and looked up per module and
 * resolve configuration, with an optional root path. Callers get it through getInstance, which
 * returns the application's registered component or, when none is registered, a null-object
 * fallback.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

interface ModuleMapDependenciesDiskCache {
  fun getDependencies(module: ModuleMapModuleSymbol, configuration: OCResolveConfiguration): Collection<String>?

  fun cacheDependencies(module: ModuleMapModuleSymbol,
                        configuration: OCResolveConfiguration,
                        dependencies: Collection<String>)

  val cacheRootPath: String?

  companion object {
    fun getInstance(): ModuleMapDependenciesDiskCache {
      return ApplicationManager.getApplication().getComponent(ModuleMapDependenciesDiskCache::class.java) ?: ModuleMapNullDependenciesDiskCache
    }
  }
}
