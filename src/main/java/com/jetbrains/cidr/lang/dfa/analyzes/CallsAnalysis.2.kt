package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation6
import kotlin.reflect.full.createInstance

val CallPT = RmlRelation3<O, K, C>(
  "CallPT", listOf<RmlDomainType>(O::class.createInstance(), K::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val SubstitutePlaceholders = RmlRelation5<S, M, K, C, C>(
  "SubstitutePlaceholders", listOf<RmlDomainType>(S::class.createInstance(), M::class.createInstance(), K::class.createInstance(), C::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val InputPT = RmlRelation5<S, K, M, N, C>(
  "InputPT", listOf<RmlDomainType>(S::class.createInstance(), K::class.createInstance(), M::class.createInstance(), N::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val CallContext = RmlRelation3<S, K, K>(
  "CallContext", listOf<RmlDomainType>(S::class.createInstance(), K::class.createInstance(), K::class.createInstance()).map { it.domainTypeName }
)

val MergedCallContext = RmlRelation4<M, K, M, K>(
  "MergedCallContext", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), M::class.createInstance(), K::class.createInstance()).map { it.domainTypeName }
)

val FunctionArgumentPT = RmlRelation6<M, K, M, K, N, C>(
  "FunctionArgumentPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), M::class.createInstance(), K::class.createInstance(), N::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)
val FunctionInputPT = RmlRelation6<M, K, M, K, N, C>(
  "FunctionInputPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), M::class.createInstance(), K::class.createInstance(), N::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)
val InputVarMayBeAliased = RmlRelation3<M, N, R>(
  "InputVarMayBeAliased", listOf<RmlDomainType>(M::class.createInstance(), N::class.createInstance(), R::class.createInstance()).map { it.domainTypeName }
)
val AliasingConsts = RmlRelation3<K, C, C>(
  "AliasingConsts", listOf<RmlDomainType>(K::class.createInstance(), C::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val FunctionResultPT= RmlRelation3<M, K, C>(
  "FunctionResultPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val ModifiedGlobalsPT = RmlRelation4<M, K, V, C>(
  "ModifiedGlobalsPT", listOf<RmlDomainType>(M::class.createInstance(), K::class.createInstance(), V::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)
