/*
 * Long payload for OCDFANumber, chosen by parseOrNull when text exceeds Int range.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFALong(override val number: Long) : OCDFANumber()
