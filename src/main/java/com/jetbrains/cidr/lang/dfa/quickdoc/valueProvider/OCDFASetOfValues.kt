/*
 * Summary holding a set of distinct possible values, as aggregate builds it.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFASetOfValues(val values: Set<OCDFAValue>) : OCDFAAggregationValue()
