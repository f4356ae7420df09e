/*
 * Keeps the top-level modules of one parsed module map and finds a module by dotted name. The
 * first part picks the first top-level module of that name, and the rest goes, rejoined with dots,
 * to its findSubModule.
 */
package com.jetbrains.cidr.lang.modulemap.symbols.impl

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapModuleSymbol
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSignature
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

class ModuleMapImpl(private val topLevelModules: ArrayList<ModuleMapModuleSymbol>, override val signature: ModuleMapSignature) : ModuleMap {
  override val modules: List<ModuleMapSymbol>
    get() = topLevelModules

  override fun getModule(name: QualifiedName): ModuleMapSymbol? {
    val top = topLevelModules.firstOrNull { it.name == name.parts.first() } ?: return null
    // `A.B.C` asks A for "B.C".
    return if (name.parts.size == 1) top else top.findSubModule(name.parts.drop(1).joinToString("."))
  }

  override fun compact() {
    topLevelModules.trimToSize()
  }
}
