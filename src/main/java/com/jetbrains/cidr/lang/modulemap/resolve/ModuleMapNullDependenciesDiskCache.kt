/*
 * A do-nothing dependencies cache. Every lookup returns null, so callers must compute dependencies
 * themselves, every write is dropped, and a null root path means there is no location on disk.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/** No disk cache: dependencies are computed each session. */
object ModuleMapNullDependenciesDiskCache : ModuleMapDependenciesDiskCache {
  override fun getDependencies(module: ModuleMapModuleSymbol, configuration: OCResolveConfiguration): Collection<String>? = null

  override fun cacheDependencies(module: ModuleMapModuleSymbol, configuration: OCResolveConfiguration, dependencies: Collection<String>) {}

  override val cacheRootPath: String?
    get() = null
}
