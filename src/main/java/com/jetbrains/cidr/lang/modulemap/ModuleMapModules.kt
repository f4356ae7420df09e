package com.jetbrains.cidr.lang.modulemap

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol

/** The modules of some module maps, each submodule too, found by qualified name. */
class ModuleMapModules(val modules: List<ModuleMapModuleSymbol>) {
  /**
   * Reversed so that the first of several modules with one name wins, since associateBy keeps the
   * last.
   */
  private val byName: Map<String, ModuleMapModuleSymbol> = modules.reversed().associateBy { it.qualifiedName }

  /** The first module of that qualified name. */
  fun findModule(qualifiedName: String): ModuleMapModuleSymbol? = byName[qualifiedName]

  companion object {
    @JvmField
    val EMPTY = ModuleMapModules(emptyList())
  }
}
