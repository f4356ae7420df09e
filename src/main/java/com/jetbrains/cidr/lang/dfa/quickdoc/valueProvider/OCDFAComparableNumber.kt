/*
 * Sealed number values ordered among themselves: finite numbers and both infinities.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

sealed interface OCDFAComparableNumber : OCDFANumberValue, Comparable<OCDFAComparableNumber>
