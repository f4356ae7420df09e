/*
 * Aggregation result for exactly one distinct value, or for one number beside Unknown.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

class OCDFASingleValue(val value: OCDFAValue) : OCDFAAggregationValue()
