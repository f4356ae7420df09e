/*
 * Formats aggregated DFA values for quick documentation. A range becomes a bracketed pair and a
 * set becomes a braced, comma-separated list; each bound or member is rendered by a fresh value
 * formatter with hex display off. A single value is rendered with hex display on.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.aggregation

import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFARangeValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFASetOfValues
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFASingleValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.value.OCDFAValueRepresentationForQuickDoc

object OCDFAAggregationValueRepresentationForQuickDoc : OCDFAAggregationValueRepresentationProvider {
  override fun makeOCDFARangeValueRepr(value: OCDFARangeValue): String {
    // The output is "[ " + left + ", " + right + " ]", with a space inside each bracket.
    return "[ " + value.left.getRepresentation(OCDFAValueRepresentationForQuickDoc(false)) + ", " + value.right.getRepresentation(OCDFAValueRepresentationForQuickDoc(false)) + " ]"
  }

  override fun makeOCDFASetOfValuesRepr(value: OCDFASetOfValues): String {
    return value.values.joinToString(prefix = "{ ", postfix = " }") { it.getRepresentation(OCDFAValueRepresentationForQuickDoc(false)) }
  }

  override fun makeOCDFASingleValueRepr(value: OCDFASingleValue): String {
    // Hex is enabled only for a lone value, which keeps range and set output short.
    return value.value.getRepresentation(OCDFAValueRepresentationForQuickDoc(true))
  }

  override fun makeOCDFAAnythingValueRepr(): String {
    // The anything case carries no data, so it always prints a single question mark.
    return "?"
  }
}
