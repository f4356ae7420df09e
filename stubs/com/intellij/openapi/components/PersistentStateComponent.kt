// Stand-in for the IDE platform's PersistentStateComponent: a service whose state the IDE keeps; a project service's is loaded, as
// the service is made, from the project folder's .idea/<storage> file (the <component> of its @State name, each <option name value>
// into the public field of that name of the state the service gives).
package com.intellij.openapi.components

import com.intellij.openapi.project.Project
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

interface PersistentStateComponent<T : Any> {
  fun getState(): T?

  fun loadState(state: T)
}

/** Loads the component's state kept in the project folder, if it keeps one there. */
internal fun <T : Any> PersistentStateComponent<T>.loadKeptState(project: Project) {
  val annotation = javaClass.getAnnotation(State::class.java) ?: return
  val file = File(project.basePath ?: return, ".idea/" + annotation.storages.first().value)
  if (!file.isFile) return
  fun Element.children(tag: String) = getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
  val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).documentElement
  val component = root.children("component").firstOrNull { it.getAttribute("name") == annotation.name } ?: return
  val state = getState() ?: return
  for (option in component.children("option")) {
    val field = state.javaClass.fields.firstOrNull { it.name == option.getAttribute("name") } ?: continue
    val value = option.getAttribute("value")
    // Only boolean, int and String fields convert; another type throws here, unlike the platform's
    // serializer.
    field.set(state, when (field.type) {
      Boolean::class.javaPrimitiveType -> value.toBoolean()
      Int::class.javaPrimitiveType -> value.toInt()
      else -> value
    })
  }
  loadState(state)
}
