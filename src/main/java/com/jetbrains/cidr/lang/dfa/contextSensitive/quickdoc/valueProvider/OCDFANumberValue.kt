/*
 * Sealed numeric subset of OCDFAValue, and range endpoints are typed as this.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

sealed interface OCDFANumberValue : OCDFAValue
