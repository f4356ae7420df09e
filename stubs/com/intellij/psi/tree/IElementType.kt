// Stand-in for the IDE platform's IElementType: the type of a syntax node, by name.
package com.intellij.psi.tree

open class IElementType(private val debugName: String) {
  override fun toString(): String = debugName
}
