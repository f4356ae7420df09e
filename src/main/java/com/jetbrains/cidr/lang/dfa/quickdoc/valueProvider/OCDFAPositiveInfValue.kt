package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

import com.jetbrains.cidr.lang.types.OCNumericType

/**
 * Positive infinity that as if greater then any number.
 */
class OCDFAPositiveInfValue(val type: OCNumericType) : OCDFAComparableNumber {
    /**
     * Equal to any positive infinity whatever its type, and above every other comparable number.
     */
    override fun compareTo(other: OCDFAComparableNumber): Int {
        return if (other is OCDFAPositiveInfValue)
            0
        else +1
    }
}
