// Stand-in for the C++ front end's PSI: a prefix expression with its operand.
package com.jetbrains.cidr.lang.psi

interface OCPrefixExpression : OCExpression {
  fun getOperand(): OCExpression?
}
