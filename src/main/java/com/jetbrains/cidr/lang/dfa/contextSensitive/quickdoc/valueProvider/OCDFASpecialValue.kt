/*
 * Groups the value kinds that are parsed from fixed marker strings rather than from numbers or
 * code.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

internal sealed interface OCDFASpecialValue : OCDFAValue
