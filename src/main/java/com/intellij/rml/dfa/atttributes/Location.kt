package com.intellij.rml.dfa.atttributes

/** Where an attribute is in the source: file, offsets, line and column. */
data class Location(val filePath: String, val offset1: Int, val offset2: Int, val line: Int, val col: Int, val mode: Int)
