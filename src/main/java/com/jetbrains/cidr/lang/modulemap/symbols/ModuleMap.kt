package com.jetbrains.cidr.lang.modulemap.symbols

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

/** The top-level modules a module map file declares. */
interface ModuleMap {
  val modules: List<ModuleMapSymbol>

  /**
   * Looks up a top-level module or, by the rest of the name, its submodule.
   */
  fun getModule(name: QualifiedName): ModuleMapSymbol?

  val signature: ModuleMapSignature

  /** Frees what the built map no longer needs. */
  fun compact()
}
