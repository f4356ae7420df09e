/*
 * Character number value holding the character as an Int.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFACharValue(val value: Int) : OCDFANumberValue
