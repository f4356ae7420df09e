/*
 * A function object that turns a configuration's compiler switches into raw strings, one list
 * entry per switch.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches

internal object ModuleMapManagerImplBuildHeaderSearchRootsForConfigurationClosure3 : (CidrCompilerSwitches) -> List<String> {
  override fun invoke(switches: CidrCompilerSwitches): List<String> = switches.getList(CidrCompilerSwitches.Format.RAW)
}
