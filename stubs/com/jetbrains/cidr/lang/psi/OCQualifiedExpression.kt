// Stand-in for the C++ front end's PSI: a qualified expression (a.b, a->b, A::b); its identifying element is the name after the qualifier.
package com.jetbrains.cidr.lang.psi

import com.intellij.psi.PsiElement

interface OCQualifiedExpression : OCExpression {
  val identifyingElement: PsiElement?
}
