/*
 * Holds a two-sided comparison, printed as left, comparison, right.
 */
package com.jetbrains.cidr.lang.dfa.devtools

class Condition(val left: String, val right: String, val comparison: String) {
    override fun toString(): String {
        return "${left} $comparison ${right}"
    }
}
