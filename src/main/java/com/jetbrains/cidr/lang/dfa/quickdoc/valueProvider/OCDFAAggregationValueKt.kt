/*
 * Folds a collection of possible values into one summary, exposed to Java under the class name set
 * by this annotation.
 */
@file:JvmName("OCDFAAggregationValueKt")

package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

fun Collection<OCDFAValue>.aggregate(): OCDFAAggregationValue {
    val valueSet = this.toSet()

    // An unknown value together with both infinities covers every number, so nothing narrower can
    // be said.
    if (valueSet.contains(OCDFAUnknownValue) &&
        valueSet.any { it is OCDFANegativeInfValue } &&
        valueSet.any { it is OCDFAPositiveInfValue }) return OCDFAAnythingValue

    // Without unknown values the distinct values are reported as they are, e.g. {5} gives a single
    // value and {1, 2} a set.
    if (!valueSet.contains(OCDFAUnknownValue)) {
        return if (valueSet.size == 1) OCDFASingleValue(valueSet.iterator().next())
        else OCDFASetOfValues(valueSet.toSet())
    }

    val valuesExceptUnknownValue = valueSet.filter { it != OCDFAUnknownValue }

    // With an unknown value, comparable numbers widen to a range, e.g. {unknown, 3, 7} gives 3..7.
    if (valuesExceptUnknownValue.all { it is OCDFAComparableNumber }) {
        val comparableValues = valuesExceptUnknownValue.map { it as OCDFAComparableNumber }
        return when (comparableValues.size) {
            // Only the unknown value was present.
            0 -> OCDFAAnythingValue
            1 -> OCDFASingleValue(comparableValues[0])
            else -> {
                val min = comparableValues.minOrNull() ?: return OCDFAAnythingValue
                val max = comparableValues.maxOrNull() ?: return OCDFAAnythingValue
                OCDFARangeValue(min, max)
            }
        }
    }

    // An unknown value mixed with non-comparable values cannot be bounded.
    return OCDFAAnythingValue
}
