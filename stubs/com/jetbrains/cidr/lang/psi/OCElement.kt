// Stand-in for the C++ front end's PSI: an element of a C/C++ file.
package com.jetbrains.cidr.lang.psi

import com.intellij.psi.PsiElement

interface OCElement : PsiElement
