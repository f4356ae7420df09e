/*
 * Number value that pairs a name with an Int value and is not ordered for ranges.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

class OCDFAEnumValue(val name: String, val value: Int) : OCDFANumberValue
