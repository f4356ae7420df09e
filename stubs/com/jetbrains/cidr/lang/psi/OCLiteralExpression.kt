// Stand-in for the C++ front end's PSI: a literal.
package com.jetbrains.cidr.lang.psi

interface OCLiteralExpression : OCExpression
