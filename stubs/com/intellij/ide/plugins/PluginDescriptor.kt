// Stand-in for the IDE platform's plugin loading: reads META-INF/plugin.xml from the class path (the parts the host and the application use).
package com.intellij.ide.plugins

import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

class PluginDescriptor(
  val id: String,
  val applicationServices: Map<String, String>,
  val projectServices: Map<String, String>,
  val actions: Map<String, String>,
  val postStartupActivities: List<String>,
  /** Implementations of the other extensions, by qualified extension-point name (defaultExtensionNs + "." + tag). */
  val extensions: Map<String, List<String>> = emptyMap(),
  /** Local and global inspections: implementation class by short name. */
  val inspections: Map<String, String> = emptyMap(),
  /** File types: implementation class, the field holding the instance, the extensions. */
  val fileTypes: List<Triple<String, String, List<String>>> = emptyList(),
  /** Ids of the `toolWindow` extensions. */
  val toolWindows: List<String> = emptyList(),
  /** Project listeners: topic (listener interface) and implementation class. */
  val projectListeners: List<Pair<String, String>> = emptyList(),
) {
  companion object {
    fun loadAll(): List<PluginDescriptor> =
      PluginDescriptor::class.java.classLoader.getResources("META-INF/plugin.xml").toList().map { url ->
        val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
        fun elements(tag: String): List<Element> = root.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
        PluginDescriptor(
          elements("id").firstOrNull()?.textContent ?: url.toString(),
          elements("applicationService").associate {
            it.getAttribute("serviceInterface").ifEmpty { it.getAttribute("serviceImplementation") } to it.getAttribute("serviceImplementation")
          },
          elements("projectService").associate {
            it.getAttribute("serviceInterface").ifEmpty { it.getAttribute("serviceImplementation") } to it.getAttribute("serviceImplementation")
          },
          elements("action").associate { it.getAttribute("id") to it.getAttribute("class") },
          elements("postStartupActivity").map { it.getAttribute("implementation") },
          elements("extensions").flatMap { ns ->
            (0 until ns.childNodes.length).map { ns.childNodes.item(it) }.filterIsInstance<Element>()
              .filter { it.hasAttribute("implementation") || it.hasAttribute("implementationClass") }
              .map { "${ns.getAttribute("defaultExtensionNs")}.${it.tagName}" to it.getAttribute("implementation").ifEmpty { it.getAttribute("implementationClass") } }
          }.groupBy({ it.first }, { it.second }),
          (elements("localInspection") + elements("globalInspection")).associate {
            it.getAttribute("shortName").ifEmpty { it.getAttribute("implementationClass").substringAfterLast('.') } to it.getAttribute("implementationClass")
          },
          elements("fileType").map { Triple(it.getAttribute("implementationClass"), it.getAttribute("fieldName"), it.getAttribute("extensions").split(';')) },
          elements("toolWindow").map { it.getAttribute("id") },
          elements("projectListeners").flatMap { list ->
            (0 until list.childNodes.length).map { list.childNodes.item(it) }.filterIsInstance<Element>().map { it.getAttribute("topic") to it.getAttribute("class") }
          },
        )
      }
  }
}
