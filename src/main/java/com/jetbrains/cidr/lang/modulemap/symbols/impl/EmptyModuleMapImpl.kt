/*
 * A stateless, shared module map that holds no modules: its list is empty, every name lookup
 * returns null, and it reports the global signature.
 */
package com.jetbrains.cidr.lang.modulemap.symbols.impl

import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMap
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSignature
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

object EmptyModuleMapImpl : ModuleMap {
  override val modules: List<ModuleMapSymbol>
    get() = emptyList()

  override fun getModule(name: QualifiedName): ModuleMapSymbol? {
    return null
  }

  override val signature: ModuleMapSignature
    get() = ModuleMapGlobalSignature

  /**
   * Nothing is stored, so there is nothing to compact.
   */
  override fun compact() {}

}
