// Stand-in for the C++ front end's PSI: a function definition with its name.
package com.jetbrains.cidr.lang.psi

import com.intellij.psi.PsiElement

interface OCFunctionDefinition : OCFunctionDeclaration {
  fun getNameIdentifier(): PsiElement?
}
