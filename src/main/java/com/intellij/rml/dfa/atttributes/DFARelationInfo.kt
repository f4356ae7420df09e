package com.intellij.rml.dfa.atttributes

/** The tuples of a relation. */
class DFARelationInfo(val tuples: List<DFATuple>)
