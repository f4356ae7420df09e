// Stand-in for the C++ front end's PSI: a co_yield statement.
package com.jetbrains.cidr.lang.psi

interface OCCoyieldStatement : OCStatement
