/*
 * Finite numeric value tagged with its numeric type, ordered against the other comparable numbers.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.jetbrains.cidr.lang.types.OCNumericType

/**
 * Finite number backed by an OCDFAInt, OCDFADouble or OCDFALong.
 */
class OCDFAFiniteNumberValue(val number: OCDFANumber, val type: OCNumericType) : OCDFAComparableNumber {
    override fun compareTo(other: OCDFAComparableNumber): Int {
        // Finite values compare as Doubles, so Int 3 and Double 3.0 compare equal; every finite
        // value sits between the two infinities.
        return when (other) {
            is OCDFAFiniteNumberValue -> number.toDouble().compareTo(other.number.toDouble())

            is OCDFANegativeInfValue -> +1

            is OCDFAPositiveInfValue -> -1
        }
    }
}
