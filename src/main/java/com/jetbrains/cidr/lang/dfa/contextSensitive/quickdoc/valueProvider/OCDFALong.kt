/*
 * OCDFANumber holding a Long; parseOrNull uses it for integers beyond the Int range.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

class OCDFALong(override val number: Long) : OCDFANumber()
