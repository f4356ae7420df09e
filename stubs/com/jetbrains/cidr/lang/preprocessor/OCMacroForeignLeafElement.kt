// Stand-in for the C++ front end's preprocessor PSI: a leaf of code a macro expands to.
package com.jetbrains.cidr.lang.preprocessor

import com.intellij.psi.PsiElement

interface OCMacroForeignLeafElement : PsiElement
