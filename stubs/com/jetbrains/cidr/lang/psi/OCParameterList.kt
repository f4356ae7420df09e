// Stand-in for the C++ front end's PSI: a function's parameter list.
package com.jetbrains.cidr.lang.psi

interface OCParameterList : OCElement
