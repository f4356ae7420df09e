package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.L
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2

import kotlin.reflect.full.createInstance

val JumpsCnt: RmlRelation2<M, L> = RmlRelation2(
  "JumpsCnt",
  listOf<RmlDomainType>(M::class.createInstance(), L::class.createInstance()).map { it.domainTypeName },
)
