// Stand-in for the C++ front end's PSI: a class declaration with its name.
package com.jetbrains.cidr.lang.psi

import com.intellij.psi.PsiElement

interface OCClassDeclaration : OCElement {
  fun getNameIdentifier(): PsiElement?
}
