/*
 * A predicate that keeps only the switches naming a module map file.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

internal object ModuleMapManagerImplBuildHeaderSearchRootsForConfigurationClosure4 : (String) -> Boolean {
  override fun invoke(switch: String): Boolean = switch.startsWith("-fmodule-map-file=")
}
