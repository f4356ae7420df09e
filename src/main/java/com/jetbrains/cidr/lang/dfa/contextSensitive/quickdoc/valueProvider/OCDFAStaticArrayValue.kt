/*
 * Pairs an array variable's declarator with its array type as a PSI-backed value.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.types.OCArrayType

/*
 * Stores variables that are initialized using {1, 2, 3} notation.
 */
internal class OCDFAStaticArrayValue(val declarator: OCDeclarator, val type: OCArrayType) :
  OCDFAPSIValue() {
  /**
   * The declarator itself is reported as this value's PSI element.
   */
  override val element: PsiElement = declarator
}
