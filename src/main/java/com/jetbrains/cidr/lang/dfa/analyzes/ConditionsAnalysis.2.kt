package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

val ConditionHoldsAny = RmlRelation3<M, O, B>("ConditionHoldsAny")

val DependentCondition = RmlRelation4<M, O, B, N>("DependentCondition")

val DependentCondition1 =
  RmlRelation5<M, N, C, P, N>("DependentCondition1")

val DependentCondition2 =
  RmlRelation5<M, N, N, P, N>("DependentCondition2")

val OrderedDependentConditions1 =
  RmlRelation4<N, C, P, N>("OrderedDependentConditions1")

val OrderedDependentConditions2 =
  RmlRelation4<N, N, P, N>("OrderedDependentConditions2")

val OverflownDependentConditions1 =
  RmlRelation3<N, C, P>("OverflownDependentConditions1")

val OverflownDependentConditions2 =
  RmlRelation3<N, N, P>("OverflownDependentConditions2")

val ConditionReachedInContext =
  RmlRelation3<M, O, K>("ConditionReachedInContext")

val SubsetCondition =
  RmlRelation4<N, B, N, B>("SubsetCondition")

val NullablePointer =
  RmlRelation2<S, V>("NullablePointer")

val ContextFilter =
  RmlRelation2<M, K>("ContextFilter")

val NotNullCheckCondition =
  RmlRelation2<O, B>("NotNullCheckCondition")
