/*
 * Wraps a declarator whose resolved type is an array, and exposes the declarator itself as the
 * value's PSI element.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.types.OCArrayType

class OCDFAStaticArrayValue(
    val declarator: OCDeclarator,
    val type: OCArrayType
) : OCDFAPSIValue() {
    override val element: PsiElement = declarator
}
