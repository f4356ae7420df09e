package com.jetbrains.cidr.lang.modulemap.symbols

/** A named declaration of a module map. */
interface ModuleMapSymbol {
  /**
   * The simple name, without the names of enclosing modules.
   */
  val name: String
}
