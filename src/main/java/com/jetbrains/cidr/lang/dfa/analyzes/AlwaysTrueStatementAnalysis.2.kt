package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import kotlin.reflect.full.createInstance

val AlwaysTrueStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysTrueStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val AlwaysFalseStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysFalseStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val AlwaysTrueWhenReachedStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysTrueWhenReachedStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val AlwaysFalseWhenReachedStatement: RmlRelation1<O> =
  RmlRelation1("AlwaysFalseWhenReachedStatement", listOf<RmlDomainType>(O::class.createInstance()).map { it.domainTypeName })

val ConditionState: RmlRelation2<O, B> =
  RmlRelation2("ConditionState", listOf<RmlDomainType>(O::class.createInstance(), B::class.createInstance()).map { it.domainTypeName })
