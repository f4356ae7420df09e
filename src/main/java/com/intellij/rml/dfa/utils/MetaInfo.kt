package com.intellij.rml.dfa.utils

/** A titled list of named values. */
class MetaInfo(val title: String, val values: List<Pair<String, String>>)
