/*
 * Sealed marker for number values, including bools, chars, enums and comparable numbers.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

sealed interface OCDFANumberValue : OCDFAValue
