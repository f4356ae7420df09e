/*
 * Aggregation result bounded by the min (left) and max (right) that aggregate() found.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

class OCDFARangeValue(val left: OCDFANumberValue, val right: OCDFANumberValue) : OCDFAAggregationValue()
