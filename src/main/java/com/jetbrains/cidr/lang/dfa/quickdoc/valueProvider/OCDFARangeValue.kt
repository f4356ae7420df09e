/*
 * Summary bounded by left and right values, built by aggregate from minimum and maximum.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFARangeValue(val left: OCDFANumberValue, val right: OCDFANumberValue) : OCDFAAggregationValue()
