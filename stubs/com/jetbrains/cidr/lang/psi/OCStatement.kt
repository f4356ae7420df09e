// Stand-in for the C++ front end's PSI: a statement.
package com.jetbrains.cidr.lang.psi

interface OCStatement : OCElement
