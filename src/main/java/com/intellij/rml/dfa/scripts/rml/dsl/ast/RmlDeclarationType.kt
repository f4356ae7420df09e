package com.intellij.rml.dfa.scripts.rml.dsl.ast

/** The block a relation is declared in. */
enum class RmlDeclarationType { INPUT, OUTPUT, TEMP }
