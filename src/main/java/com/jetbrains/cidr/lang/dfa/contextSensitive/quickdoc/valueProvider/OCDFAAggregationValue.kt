/*
 * Collapses a collection of OCDFAValue results into one OCDFAAggregationValue and renders it.
 * aggregate() chooses anything, single value, range or set from the distinct values, and
 * getRepresentation() hands that shape to the matching provider method.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.intellij.openapi.application.ReadAction
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.aggregation.OCDFAAggregationValueRepresentationProvider

sealed class OCDFAAggregationValue {
  fun getRepresentation(provider: OCDFAAggregationValueRepresentationProvider): String {
    // Runs under read access, and the when is exhaustive over the sealed subtypes.
    return ReadAction.compute<String, RuntimeException> {
      when (this) {
        is OCDFASingleValue -> provider.makeOCDFASingleValueRepr(this)
        is OCDFASetOfValues -> provider.makeOCDFASetOfValuesRepr(this)
        is OCDFAAnythingValue -> provider.makeOCDFAAnythingValueRepr()
        is OCDFARangeValue -> provider.makeOCDFARangeValueRepr(this)
      }
    }
  }
}

fun Collection<OCDFAValue>.aggregate(): OCDFAAggregationValue {
  val valueSet = this.toSet()
  // Unknown together with both infinities spans every number, so nothing narrower is reported.
  if (valueSet.contains(OCDFAUnknownValue) && valueSet.any { it is OCDFANegativeInfValue } && valueSet.any { it is OCDFAPositiveInfValue }) {
    return OCDFAAnythingValue
  }
  if (valueSet.contains(OCDFAUnknownValue)) {
    val values = valueSet.filter { it != OCDFAUnknownValue }
    if (values.any { it !is OCDFAComparableNumber }) return OCDFAAnythingValue
    val numbers = values.map { it as OCDFAComparableNumber }

    when (numbers.size) {
      0 -> {
        return OCDFAAnythingValue
      }
      1 -> {
        return OCDFASingleValue(numbers.iterator().next())
      }
      else -> {
        // E.g. {Unknown, 3, 7} gives Range(3, 7), and infinities sort to the ends.
        return OCDFARangeValue(numbers.min() as OCDFANumberValue, numbers.max() as OCDFANumberValue)
      }
    }
  }
  else {
    // Without Unknown the distinct values are kept as they are, and an empty input yields an empty
    // set.
    if (valueSet.size == 1) {
      return OCDFASingleValue(valueSet.iterator().next())
    }
    return OCDFASetOfValues(valueSet.toSet())
  }
}
