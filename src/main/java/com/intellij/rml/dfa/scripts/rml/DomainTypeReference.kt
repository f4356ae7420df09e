package com.intellij.rml.dfa.scripts.rml

/** Where a domain type was first seen: attribute [index] of the input relation [relationName]. */
class DomainTypeReference(val relationName: String, val index: Int)
