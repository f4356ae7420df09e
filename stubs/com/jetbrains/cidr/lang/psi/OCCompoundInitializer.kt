// Stand-in for the C++ front end's PSI: a braced initializer.
package com.jetbrains.cidr.lang.psi

interface OCCompoundInitializer : OCExpression
