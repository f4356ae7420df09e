/*
 * Keeps the text after the first '=', so "-fmodule-map-file=a.map" gives "a.map".
 */
package com.jetbrains.cidr.lang.modulemap.resolve

internal object ModuleMapManagerImplBuildHeaderSearchRootsForConfigurationClosure5 : (String) -> String {
  override fun invoke(switch: String): String = switch.substringAfter('=')
}
