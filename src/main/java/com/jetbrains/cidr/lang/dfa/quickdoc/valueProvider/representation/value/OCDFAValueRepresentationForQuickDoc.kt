/*
 * Extends the basic formatting for quick documentation by appending a hex form to integers, enums
 * and chars. The constructor flag decides whether numbers and chars get hex; enums always do.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.value

import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFACharValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAEnumValue
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.OCDFAFiniteNumberValue
import com.jetbrains.cidr.lang.types.OCIntType

class OCDFAValueRepresentationForQuickDoc(private val showHexForIntegralTypes: Boolean) : OCDfaValueRepresentationBasic() {
  override fun makeOCDFAEnumValueRepr(value: OCDFAEnumValue): String {
    return makeLongValueRepr(value.name, value.value.toLong(), true)
  }

  override fun makeOCDFAFiniteNumberValueRepr(value: OCDFAFiniteNumberValue): String {
    return if (value.type is OCIntType) {
      val longValue = value.number.toLong()
      // Integer types go through Long, so 10 with the flag on gives "10 (0xa)"; other types print
      // the raw number.
      makeLongValueRepr(longValue.toString(), longValue, hexIsNeeded(longValue))
    } else value.number.toString()
  }

  /**
   * Small non-negative values skip hex because it would match the decimal: 5 stays "5", while -1
   * becomes "-1 (0xffffffff)".
   */
  private fun hexIsNeeded(value: Long): Boolean = showHexForIntegralTypes && (value >= 10 || value < 0)

  private fun makeLongValueRepr(valueStr: String, value: Long, showHex: Boolean): String {
    return buildString {
      append(valueStr)
      if (showHex) {
        append(" (${makeHex(value)})")
      }
    }
  }

  // Negative values that fit into an int are shown as 32-bit hex
  private fun makeHex(value: Long): String {
    return when {
      value >= 0L -> {
        "0x" + java.lang.Long.toHexString(value)
      }

      // Values in [Int.MIN_VALUE, 0) use 32-bit two's complement, so -1 gives 0xffffffff; anything
      // smaller falls through to the 64-bit form.
      value >= Int.MIN_VALUE -> {
        "0x" + Integer.toHexString(value.toInt())
      }

      else -> {
        "0x" + java.lang.Long.toHexString(value)
      }
    }
  }

  /**
   * Shows the char's stored value as a number rather than as a quoted character, with hex under
   * the same rule as integers.
   */
  override fun makeOCDFACharValueRepr(value: OCDFACharValue): String {
    return makeLongValueRepr(value.value.toString(), value.value.toLong(), hexIsNeeded(value.value.toLong()))
  }
}
