// Stand-in for the C++ front end's PSI: a binary expression with its operands and operator.
package com.jetbrains.cidr.lang.psi

import com.intellij.psi.tree.IElementType

interface OCBinaryExpression : OCExpression {
  fun getLeft(): OCExpression?

  fun getRight(): OCExpression?

  fun getOperationSign(): IElementType
}
