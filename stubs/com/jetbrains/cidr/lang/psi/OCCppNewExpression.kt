// Stand-in for the C++ front end's PSI: a C++ new expression.
package com.jetbrains.cidr.lang.psi

interface OCCppNewExpression : OCExpression
