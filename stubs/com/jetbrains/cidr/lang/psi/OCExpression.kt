// Stand-in for the C++ front end's PSI: an expression.
package com.jetbrains.cidr.lang.psi

interface OCExpression : OCElement
