package com.jetbrains.cidr

import com.intellij.openapi.application.ApplicationManager

object PluginUtils {
  /**
   * Compared with the id of each loaded plug-in. Needs a running application.
   */
  private const val CLION_PLUGIN_ID = "com.intellij.clion"

  /** True when the CLion plug-in is loaded. */
  @JvmStatic
  fun hasCLion(): Boolean = ApplicationManager.getApplication().plugins.any { it.id == CLION_PLUGIN_ID }
}
