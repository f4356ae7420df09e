/*
 * OCDFANumber holding a Double; parseOrNull falls back to it after Int and Long both fail.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

class OCDFADouble(override val number: Double) : OCDFANumber()
