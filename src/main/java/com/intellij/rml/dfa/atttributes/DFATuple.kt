package com.intellij.rml.dfa.atttributes

/** A tuple of a relation; an input tuple also names its [relation]. */
data class DFATuple(val attributes: List<Attribute>, val relation: String = "")
