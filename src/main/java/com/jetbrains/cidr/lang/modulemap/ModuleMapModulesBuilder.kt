/*
 * Merges the modules of several ModuleMapModules into one, skipping a module already added and
 * keeping first-seen order. With nothing added, build returns the shared EMPTY instance.
 */
package com.jetbrains.cidr.lang.modulemap

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol

class ModuleMapModulesBuilder {
  private val modules = LinkedHashSet<ModuleMapModuleSymbol>()

  fun add(modules: ModuleMapModules) {
    this.modules.addAll(modules.modules)
  }

  fun build(): ModuleMapModules = if (modules.isEmpty()) ModuleMapModules.EMPTY else ModuleMapModules(modules.toList())
}
