package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.jetbrains.cidr.lang.types.OCNumericType

/**
 * Negative infinity that as if less then any number.
 */
class OCDFANegativeInfValue(val type: OCNumericType) : OCDFAComparableNumber {
    /**
     * Equal to any negative infinity whatever its type, and below every other comparable number.
     */
    override fun compareTo(other: OCDFAComparableNumber): Int {
        return if (other is OCDFANegativeInfValue)
            0
        else -1
    }
}
