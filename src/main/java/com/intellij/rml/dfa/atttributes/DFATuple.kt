package com.intellij.rml.dfa.atttributes

/** A tuple of a relation. */
data class DFATuple(val attributes: List<Attribute>)
