// Stand-in for the C++ front end's PSI: a structured binding declaration.
package com.jetbrains.cidr.lang.psi

interface OCStructuredBindingDeclaration : OCElement
