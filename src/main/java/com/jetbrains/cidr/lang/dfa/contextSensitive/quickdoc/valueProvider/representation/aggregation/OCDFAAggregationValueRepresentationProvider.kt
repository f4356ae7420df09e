/*
 * Declares the four ways an aggregated value is turned into display text: range, set of values,
 * single value, and the anything case. Each returns a String, and the anything case takes no
 * argument.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.aggregation

import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFARangeValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFASetOfValues
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFASingleValue

interface OCDFAAggregationValueRepresentationProvider {

  fun makeOCDFARangeValueRepr(value: OCDFARangeValue): String

  fun makeOCDFASetOfValuesRepr(value: OCDFASetOfValues): String

  fun makeOCDFASingleValueRepr(value: OCDFASingleValue): String

  fun makeOCDFAAnythingValueRepr(): String
}
