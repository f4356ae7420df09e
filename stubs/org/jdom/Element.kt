// Stand-in for the IDE platform's JDOM Element (its fork has generic getChildren): a named XML element with attributes and child elements.
package org.jdom

class Element(val name: String) {
  private val attributes = LinkedHashMap<String, String>()
  val content: MutableList<Element> = mutableListOf()

  fun getAttributeValue(attributeName: String): String? = attributes[attributeName]

  fun setAttribute(attributeName: String, value: String): Element = apply { attributes[attributeName] = value }

  fun addContent(child: Element): Element = apply { content.add(child) }

  fun getChild(childName: String): Element? = content.firstOrNull { it.name == childName }

  /**
   * Gives a copy, unlike JDOM's live list.
   */
  fun getChildren(childName: String): List<Element> = content.filter { it.name == childName }
}
