// Stand-in for the C++ front end's PSI: a loop.
package com.jetbrains.cidr.lang.psi

interface OCLoopStatement : OCStatement
