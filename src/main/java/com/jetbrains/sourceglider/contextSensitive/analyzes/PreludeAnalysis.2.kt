package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.N
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation4
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation5
import kotlin.reflect.full.createInstance

val AssignedRecursive = RmlRelation2<S, V>("AssignedRecursive", listOf(S::class.createInstance(), V::class.createInstance()).map { it.domainTypeName})
val Assigned = RmlRelation2<S, V>("Assigned", listOf(S::class.createInstance(), V::class.createInstance()).map { it.domainTypeName})
val HasReferences = RmlRelation2<S, V>("HasReferences", listOf(S::class.createInstance(), V::class.createInstance()).map { it.domainTypeName})
val FunctionStatement = RmlRelation3<M, O, S>(
    "FunctionStatement",
    listOf(M::class.createInstance(), O::class.createInstance(), S::class.createInstance()).map { it.domainTypeName }
)

val FieldFlow = RmlRelation4<S, V, M, O>(
    "FieldFlow",
    listOf(
        S::class.createInstance(),
        V::class.createInstance(),
        M::class.createInstance(),
        O::class.createInstance()
    ).map { it.domainTypeName }
)
val ComplexVariable = RmlRelation1<V>("ComplexVariable", listOf(V::class.createInstance()).map { it.domainTypeName })
val Jump = RmlRelation2<S, S>("Jump", listOf(S::class.createInstance(), S::class.createInstance()).map { it.domainTypeName })

val UncontrolledFields = RmlRelation2<O, V>("UncontrolledFields", listOf(O::class.createInstance(), V::class.createInstance()).map { it.domainTypeName })

val AssignmentFromAlloc = RmlRelation4<S, K, V, C>(
    "AssignmentFromAlloc",
    listOf(
        S::class.createInstance(),
        K::class.createInstance(),
        V::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)


val ReturnAllocStmt = RmlRelation3<S, K, C>(
    "ReturnAllocStmt",
    listOf(S::class.createInstance(), K::class.createInstance(), C::class.createInstance()).map { it.domainTypeName })

val CallAllocArgument = RmlRelation5<S, K, O, N, C>(
    "CallAllocArgument",
    listOf(
        S::class.createInstance(),
        K::class.createInstance(),
        O::class.createInstance(),
        N::class.createInstance(),
        C::class.createInstance()
    ).map { it.domainTypeName }
)

val  HeapInsensitiveConstant = RmlRelation1<C>("HeapInsensitiveConstant", listOf(C::class.createInstance()).map { it.domainTypeName })
