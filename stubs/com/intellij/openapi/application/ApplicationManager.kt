// Stand-in for the IDE platform's ApplicationManager: the application is created on first use from the plugin descriptors on the class path.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginDescriptor

object ApplicationManager {
  private val instance: Application by lazy { Application(PluginDescriptor.loadAll()) }

  @JvmStatic
  fun getApplication(): Application = instance
}
