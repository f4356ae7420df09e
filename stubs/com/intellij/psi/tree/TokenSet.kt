// Stand-in for the IDE platform's TokenSet: a set of element types.
package com.intellij.psi.tree

class TokenSet private constructor(private val types: Set<IElementType>) {
  operator fun contains(type: IElementType?): Boolean = type in types

  companion object {
    @JvmStatic
    fun create(vararg types: IElementType): TokenSet = TokenSet(types.toSet())

    @JvmStatic
    fun orSet(vararg sets: TokenSet): TokenSet = TokenSet(sets.flatMap { it.types }.toSet())
  }
}
