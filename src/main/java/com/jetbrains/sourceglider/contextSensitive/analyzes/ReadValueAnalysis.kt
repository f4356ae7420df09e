package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlDomainType
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import kotlin.reflect.full.createInstance

val ReadValue: RmlRelation2<O, C> = RmlRelation2(
    "ReadValue",
    listOf<RmlDomainType>(O::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val CallReturnValue: RmlRelation2<O, C> = RmlRelation2(
    "CallReturnValue",
    listOf<RmlDomainType>(O::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val FunctionReturnValue: RmlRelation2<M, C> = RmlRelation2(
    "FunctionReturnValue",
    listOf<RmlDomainType>(M::class.createInstance(), C::class.createInstance()).map { it.domainTypeName }
)

val IncomingPTAllQuickDocDebug: RmlRelation4<S, K, V, C> = RmlRelation4(
    "IncomingPTAllQuickDocDebug",
    listOf<RmlDomainType>(
        S::class.createInstance(),
        K::class.createInstance(),
        V::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)

val OutgoingPTAllQuickDocDebug: RmlRelation4<S, K, V, C> = RmlRelation4(
    "OutgoingPTAllQuickDocDebug",
    listOf<RmlDomainType>(
        S::class.createInstance(),
        K::class.createInstance(),
        V::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)
