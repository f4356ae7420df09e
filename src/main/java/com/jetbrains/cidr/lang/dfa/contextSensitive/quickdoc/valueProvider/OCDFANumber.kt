/*
 * Number wrapper with Int, Long and Double subclasses, where the companion builds them either from
 * text, trying the narrowest type first, or from a boxed Number.
 */
package com.jetbrains.cidr.lang.dfa.contextSensitive.quickdoc.valueProvider

abstract class OCDFANumber {
  abstract val number: Number

  fun toInt() = number.toInt()

  fun toLong() = number.toLong()

  fun toDouble() = number.toDouble()

  override fun toString(): String {
    return number.toString()
  }

  companion object {
    private fun toPPNInt(value: Int) = OCDFAInt(value)

    private fun toPPNLong(value: Long) = OCDFALong(value)

    private fun toPPNDouble(value: Double) = OCDFADouble(value)

    /**
     * E.g. "42" gives OCDFAInt, "3000000000" overflows Int and gives Long, "1.5" gives Double, and
     * unparsable text gives null.
     */
    fun parseOrNull(s: String): OCDFANumber? {
      val int = s.toIntOrNull()
      if (int != null) {
        return toPPNInt(int)
      }
      val long = s.toLongOrNull()
      if (long != null) return toPPNLong(long)
      val dbl = s.toDoubleOrNull()
      return dbl?.let { toPPNDouble(it) }
    }

    /**
     * Boxed types other than Int, Long and Double, such as Float or Short, give null.
     */
    fun fromNumber(n: Number): OCDFANumber? {
      return when (n) {
        is Int -> OCDFAInt(n)
        is Long -> OCDFALong(n)
        is Double -> OCDFADouble(n)
        else -> null
      }
    }
  }
}
