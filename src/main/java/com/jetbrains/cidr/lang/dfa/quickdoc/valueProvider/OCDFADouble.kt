/*
 * Double payload for OCDFANumber, produced by parseOrNull as a last resort.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFADouble(override val number: Double) : OCDFANumber()
