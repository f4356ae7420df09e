package com.jetbrains.cidr.lang.modulemap.symbols

import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapPathResolver
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

/**
 * A module or submodule of a module map: its headers (paths as written, found through [pathResolver]), umbrella header or folder,
 * exports and submodules. An inferred module (`module *`) stands for one header of its parent's umbrella folder.
 */
class ModuleMapModuleSymbol(override val name: String,
                            val parent: ModuleMapModuleSymbol?,
                            val pathResolver: ModuleMapPathResolver,
                            val isExplicit: Boolean = false,
                            val isFramework: Boolean = false,
                            val isInferred: Boolean = false) : ModuleMapSymbol {
  /**
   * The dotted path from the root module, e.g. "Outer.Inner". It is fixed at construction, so the
   * parent must be complete first.
   */
  val qualifiedName: String = if (parent == null) name else "${parent.qualifiedName}.$name"
  val moduleName: QualifiedName get() = QualifiedName.asQualifiedName(qualifiedName)
  val headers: MutableList<String> = ArrayList()
  var umbrellaHeader: String? = null
  var umbrellaDir: String? = null
  val exportModules: MutableList<String> = ArrayList()
  /**
   * Keyed by simple name, in the order each name was first declared.
   */
  val subModules: MutableMap<String, ModuleMapModuleSymbol> = LinkedHashMap()

  /**
   * The top-level module above this one, or this one itself.
   */
  val rootModule: ModuleMapModuleSymbol get() = parent?.rootModule ?: this

  /** The submodule at the dotted path [name] below this one. */
  fun findSubModule(name: String): ModuleMapModuleSymbol? =
    name.split('.').fold(this as ModuleMapModuleSymbol?) { module, part -> module?.subModules?.get(part) }

  /** This module and, depth first, all its submodules. */
  fun withSubModules(): List<ModuleMapModuleSymbol> = listOf(this) + subModules.values.flatMap { it.withSubModules() }

  override fun toString(): String = qualifiedName
}
