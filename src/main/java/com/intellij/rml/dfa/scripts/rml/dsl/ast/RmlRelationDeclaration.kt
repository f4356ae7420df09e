package com.intellij.rml.dfa.scripts.rml.dsl.ast

/** A relation named in an analysis's input, output, summary or temp block, with the names of its domain types. */
data class RmlRelationDeclaration(val relationName: String, val domainNames: List<String>)
