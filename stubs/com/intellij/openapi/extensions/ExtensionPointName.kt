// Stand-in for the IDE platform's extension points: the implementations registered under a name in the loaded plugin.xml files
// (`<extensions defaultExtensionNs="ns"><tag implementation="..."/>` registers under "ns.tag"), one instance each.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.ApplicationManager
import java.util.concurrent.ConcurrentHashMap

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = ApplicationManager.getApplication().plugins.flatMap { it.extensions[name] ?: emptyList() }.map { implementation ->
      instances.computeIfAbsent(implementation) { Class.forName(it).getDeclaredConstructor().apply { isAccessible = true }.newInstance() } as T
    }

  companion object {
    private val instances = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}
