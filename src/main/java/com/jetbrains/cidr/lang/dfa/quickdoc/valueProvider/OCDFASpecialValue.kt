/*
 * Root of the value kinds that stand apart from numbers and PSI elements.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

sealed interface OCDFASpecialValue : OCDFAValue
