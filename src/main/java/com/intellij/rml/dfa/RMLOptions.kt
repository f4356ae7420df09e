package com.intellij.rml.dfa

/** Values of a program's options and boolean variables by name (1 = true, 0 = false), overriding the program's defaults. */
class RMLOptions(val values: Map<String, Int> = emptyMap())
