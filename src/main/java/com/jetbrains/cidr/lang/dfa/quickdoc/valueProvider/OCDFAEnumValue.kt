/*
 * Number value pairing an enumerator name with its integer value.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFAEnumValue(
    val name: String,
    val value: Int
) : OCDFANumberValue
