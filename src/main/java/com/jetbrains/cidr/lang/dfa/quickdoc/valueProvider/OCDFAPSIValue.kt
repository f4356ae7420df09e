/*
 * Sealed base for values backed by a PSI element; two such values are equal when their elements
 * span the same text range.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.intellij.psi.PsiElement

sealed class OCDFAPSIValue : OCDFAValue {
    abstract val element: PsiElement

    override fun equals(other: Any?): Boolean {
        return other is OCDFAPSIValue && element.getTextRange() == other.element.getTextRange()
    }

    override fun hashCode(): Int {
        return element.hashCode()
    }
}
