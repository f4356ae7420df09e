package com.jetbrains.cidr.lang.modulemap

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersRoot
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoot

/**
 * Module map lookup for header search roots: only a HeadersRoot can have a module map, and other
 * roots give null.
 */
object ModuleMapUtil {
  /** The module map a header root declares (its module.modulemap), or null if it has none. */
  @JvmStatic
  fun getDeclaredModules(root: HeadersSearchRoot, configuration: OCResolveConfiguration?): ModuleMap? =
    (root as? HeadersRoot)?.getModuleMap(configuration)
}
