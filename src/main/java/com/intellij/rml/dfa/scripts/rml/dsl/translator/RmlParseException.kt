package com.intellij.rml.dfa.scripts.rml.dsl.translator

/** An RML program that can't be built or translated: an undeclared relation, an unused variable, a missing branch. */
class RmlParseException(message: String) : Exception(message)
