package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import kotlin.reflect.full.createInstance

val NullDereference = RmlRelation1<O>(
        "NullDereference",
        listOf(
                O::class.createInstance()
        ).map { it.domainTypeName }
)

val ConstantParameter = RmlRelation2<V, C>(
        "ConstantParameter",
        listOf(
                V::class.createInstance(),
                C::class.createInstance()
        ).map { it.domainTypeName }
)

val ConstantFunctionResult = RmlRelation2<M, C>(
        "ConstantFunctionResult",
        listOf(
                M::class.createInstance(),
                C::class.createInstance()
        ).map { it.domainTypeName }
)

val GlobalJump = RmlRelation4<S, K, S, K>(
        "GlobalJump",
        listOf(
                S::class.createInstance(),
                K::class.createInstance(),
                S::class.createInstance(),
                K::class.createInstance()
        ).map { it.domainTypeName }
)

val ValueUsed = RmlRelation2<S, V>(
        "ValueUsed",
        listOf(
                S::class.createInstance(),
                V::class.createInstance()
        ).map { it.domainTypeName }
)
