// Stand-in for the C++ front end's PSI: a conditional (?:) expression.
package com.jetbrains.cidr.lang.psi

interface OCConditionalExpression : OCExpression
