// Stand-in for the C++ front end's PSI: a postfix expression with its operand.
package com.jetbrains.cidr.lang.psi

interface OCPostfixExpression : OCExpression {
  fun getOperand(): OCExpression?
}
