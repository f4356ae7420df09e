/*
 * Holds one raw relation tuple and prints it as relation(function:attributes).
 */
package com.jetbrains.cidr.lang.dfa.attributes

data class DFARawTuple(val relation: String, val function: String, val attributes: List<String>) {
    override fun toString(): String {
        return "$relation($function:${attributes.joinToString()})"
    }
}
