// Stand-in for the IDE platform's ASTNode: the syntax node of an element, with its element type.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

interface ASTNode {
  fun getElementType(): IElementType
}
