/*
 * Ordered number values, which aggregate() needs in order to take a min and max for a range.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

sealed interface OCDFAComparableNumber : OCDFANumberValue, Comparable<OCDFAComparableNumber>
