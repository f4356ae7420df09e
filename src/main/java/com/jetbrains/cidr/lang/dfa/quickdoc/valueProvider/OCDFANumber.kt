/*
 * Abstract holder of a raw Number with Int, Long and Double conversions, plus factories that pick
 * the matching subclass for text or a boxed number.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider

abstract class OCDFANumber {
    abstract val number: Number

    fun toInt(): Int = number.toInt()

    fun toLong(): Long = number.toLong()

    fun toDouble(): Double = number.toDouble()

    override fun toString(): String {
        return number.toString()
    }

    companion object {

        private fun toPPNInt(value: Int) = OCDFAInt(value)

        private fun toPPNLong(value: Long) = OCDFALong(value)

        private fun toPPNDouble(value: Double) = OCDFADouble(value)

        /**
         * Tries Int, then Long, then Double, so "42" gives an OCDFAInt, "3000000000" an OCDFALong,
         * "1.5" an OCDFADouble, and unparseable text null.
         */
        fun parseOrNull(s: String): OCDFANumber? {
            return s.toIntOrNull()?.let { toPPNInt(it) } ?:
                   s.toLongOrNull()?.let{ toPPNLong(it) } ?:
                   s.toDoubleOrNull()?.let{ toPPNDouble(it) }
        }

        /**
         * Only Int, Long and Double map; Float, Short or any other Number kind returns null.
         */
        fun fromNumber(n: Number): OCDFANumber? {
            return when(n) {
                is Int -> OCDFAInt(n)
                is Long -> OCDFALong(n)
                is Double -> OCDFADouble(n)
                else -> null
            }
        }
    }
}
