// Stand-in for the C++ front end's PSI: a function declaration.
package com.jetbrains.cidr.lang.psi

interface OCFunctionDeclaration : OCCallable
