// Stand-in for the C++ front end's PSI: a reference expression (a name used).
package com.jetbrains.cidr.lang.psi

interface OCReferenceExpression : OCExpression
