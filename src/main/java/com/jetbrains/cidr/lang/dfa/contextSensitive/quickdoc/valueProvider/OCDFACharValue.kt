/*
 * Char number value held as an Int; it is not comparable, so aggregate() never ranges over it.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

class OCDFACharValue(val value: Int) : OCDFANumberValue
