/*
 * Negative infinity of a numeric type: it ties other negative infinities and sorts below
 * everything else, so min() picks it.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

import com.jetbrains.cidr.lang.types.OCNumericType

class OCDFANegativeInfValue(val type: OCNumericType) : OCDFAComparableNumber {
  override fun compareTo(other: OCDFAComparableNumber): Int {
    return when(other) {
      is OCDFANegativeInfValue -> 0
      else -> -1
    }
  }
}
