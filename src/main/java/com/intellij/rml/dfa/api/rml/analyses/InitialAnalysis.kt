package com.intellij.rml.dfa.api.rml.analyses

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3

/** The bits of each context number: bit [N] of context [K] is [B]. */
val binaryExpansion = RmlRelation3<K, N, B>("BinaryExpansion")
