/*
 * Holds a Kotlin Int as the number of an OCDFANumber.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFAInt(override val number: Int) : OCDFANumber()
