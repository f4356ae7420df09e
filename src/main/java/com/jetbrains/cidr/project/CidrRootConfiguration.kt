package com.jetbrains.cidr.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key

/** Whether the user may change a module's roots by hand (Mark Directory As). */
object CidrRootConfiguration {
  private val ENABLED: Key<Boolean> = Key.create("CidrRootConfiguration.ENABLED")

  @JvmStatic
  fun setEnabledFor(module: Module, enabled: Boolean) = module.putUserData(ENABLED, enabled)
}
