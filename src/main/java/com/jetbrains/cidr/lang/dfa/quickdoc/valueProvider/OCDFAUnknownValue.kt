/*
 * A single shared instance stands for a value with no known content.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

object OCDFAUnknownValue : OCDFASpecialValue
