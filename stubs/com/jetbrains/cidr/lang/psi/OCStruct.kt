// Stand-in for the C++ front end's PSI: a struct with its name.
package com.jetbrains.cidr.lang.psi

import com.intellij.psi.PsiElement

interface OCStruct : OCElement {
  fun getNameIdentifier(): PsiElement?
}
