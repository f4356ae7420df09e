// Stand-in for the IDE platform's PluginManagerCore: the plug-ins run from an IDE home (idea.home.path), not from the IDE's sources.
package com.intellij.ide.plugins

object PluginManagerCore {
  @JvmStatic
  fun isRunningFromSources(): Boolean = false
}
