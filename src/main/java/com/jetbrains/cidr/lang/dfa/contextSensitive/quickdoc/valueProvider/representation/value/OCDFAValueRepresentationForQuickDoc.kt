/*
 * Extends the basic value formatting for quick documentation by adding a hexadecimal suffix to
 * some integral values. Enum values always get the suffix. Integer-typed numbers and characters
 * get it only when the constructor flag is set and the value is negative or at least 10.
 * Characters print as their numeric code instead of the quoted character the base class uses.
 * Non-integer numbers print as their plain string.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.representation.value

import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFACharValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAEnumValue
import com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider.OCDFAFiniteNumberValue
import com.jetbrains.cidr.lang.types.OCIntType

/**
 * @param showHexForIntegralTypes a flag that indicates if it needs to show hex value for integral types value
 */
class OCDFAValueRepresentationForQuickDoc(private val showHexForIntegralTypes: Boolean) : OCDfaValueRepresentationBasic() {

  override fun makeOCDFAEnumValueRepr(value: OCDFAEnumValue): String = makeLongValueRepr(value.name, value.value, true)

  override fun makeOCDFAFiniteNumberValueRepr(value: OCDFAFiniteNumberValue): String {
    if (value.type is OCIntType) {
      val longValue = value.number.toLong()
      return makeLongValueRepr(longValue.toString(), longValue, hexIsNeeded(longValue))
    }

    return value.number.toString()
  }

  private fun hexIsNeeded(value: Long): Boolean {
    // Values 0 to 9 read the same in hex, so 7 stays "7" while 10 becomes "10 (0xa)".
    return showHexForIntegralTypes && (value >= 10 || value < 0)
  }

  private fun makeLongValueRepr(valueStr: String, value: Long, showHex: Boolean): String {
    val builder = StringBuilder()

    builder.append(valueStr)

    if (showHex) {
      builder.append(" (" + makeHex(value) + ")")
    }

    return builder.toString()
  }

  private fun makeHex(value: Long): String {
    // A negative value that fits in an Int prints as 32-bit two's complement, so -1 gives
    // 0xffffffff. A more negative value prints in the 64-bit form.
    return if (value >= 0) "0x" + java.lang.Long.toHexString(value)
    else if (value >= Int.MIN_VALUE.toLong()) "0x" + Integer.toHexString(value.toInt())
    else "0x" + java.lang.Long.toHexString(value)
  }

  override fun makeOCDFACharValueRepr(value: OCDFACharValue): String {
    // The code is shown in decimal, so 65 prints as "65 (0x41)" when hex is on.
    return makeLongValueRepr(value.value.toString(), value.value.toLong(), hexIsNeeded(value.value.toLong()))
  }
}
