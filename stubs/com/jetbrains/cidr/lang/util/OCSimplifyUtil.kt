// Stand-in for the C++ front end's OCSimplifyUtil: what a logic expression comes to when one operand is constant.
package com.jetbrains.cidr.lang.util

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCBinaryExpression

object OCSimplifyUtil {
  /** `c && e` is e when c is true, `c || e` is e when c is false; null when the constant decides the whole expression or it is no logic one. */
  @JvmStatic
  fun simplifyLogicExpression(constant: Boolean, expression: OCBinaryExpression, operand: PsiElement): PsiElement? {
    val other = if (expression.getLeft() == operand) expression.getRight() else if (expression.getRight() == operand) expression.getLeft() else return null
    return when (expression.getOperationSign()) {
      OCTokenTypes.ANDAND -> if (constant) other else null
      OCTokenTypes.OROR -> if (constant) null else other
      else -> null
    }
  }
}
