// Stand-in for the C++ front end's PSI: a co_await expression.
package com.jetbrains.cidr.lang.psi

interface OCCppCoawaitExpression : OCExpression
