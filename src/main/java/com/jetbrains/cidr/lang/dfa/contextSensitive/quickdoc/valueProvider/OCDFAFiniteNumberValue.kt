/*
 * Finite number with its numeric type, ordered among the comparable numbers.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.jetbrains.cidr.lang.types.OCNumericType

class OCDFAFiniteNumberValue(val number: OCDFANumber, val type: OCNumericType) : OCDFAComparableNumber {
  /**
   * Compares as Doubles, so Long 3 ties Double 3.0, while the infinities bound it on both sides.
   */
  override fun compareTo(other: OCDFAComparableNumber): Int {
    return when(other) {
      is OCDFAFiniteNumberValue -> number.toDouble() compareTo other.number.toDouble()
      is OCDFANegativeInfValue -> 1
      is OCDFAPositiveInfValue -> -1
    }
  }
}
