/*
 * Aggregation result listing the distinct values when no Unknown is present.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

class OCDFASetOfValues(val values: Set<OCDFAValue>) : OCDFAAggregationValue()
