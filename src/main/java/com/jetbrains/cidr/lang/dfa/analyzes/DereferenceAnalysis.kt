package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

val ValueDereference = RmlRelation4("ValueDereference", M::class, K::class, C::class, O::class)

// NULL DEREFERENCE ANALYSIS
val NullDereferenceLocal = RmlRelation2(
  "NullDereferenceLocal",
  M::class,
  O::class
)

// ARRAY INDEX EXPRESSIONS
val ArrayIndexExpr = RmlRelation5(
  "ArrayIndexExpr",
  M::class,
  K::class,
  C::class,
  C::class,
  O::class
)
