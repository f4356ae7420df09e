/*
 * A single shared value for the "unknown const" marker, carrying no data.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

internal object OCDFAUnknownValue : OCDFASpecialValue
