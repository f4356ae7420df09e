package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import kotlin.reflect.full.createInstance

val SubtypeTC: RmlRelation2<R, R> = RmlRelation2("SubtypeTC", listOf(R::class.createInstance(), R::class.createInstance()).map { rmlType -> rmlType.domainTypeName })
val PossibleValues: RmlRelation1<C> = RmlRelation1("PossibleValues", listOf(C::class.createInstance()).map { rmlType -> rmlType.domainTypeName })
