package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import kotlin.reflect.full.createInstance

// Relations of the C++ analysis prelude, each built from its name and the names of its domain types.
val Assigned: RmlRelation2<S, V> = RmlRelation2(
  name = "Assigned",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName
  )
)
val FunctionStatement: RmlRelation2<M, S> = RmlRelation2(
  name = "FunctionStatement",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    S::class.createInstance().domainTypeName
  )
)
val UnsafeType: RmlRelation1<T> = RmlRelation1(
  name = "UnsafeType",
  domains = listOf(
    T::class.createInstance().domainTypeName
  )
)
val Jump: RmlRelation2<S, S> = RmlRelation2(
  name = "Jump",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    S::class.createInstance().domainTypeName
  )
)
val CopyFields: RmlRelation4<S, V, F, V> = RmlRelation4(
  name = "CopyFields",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName,
    F::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName
  )
)
val CallExpression: RmlRelation3<S, M, O> = RmlRelation3(
  name = "CallExpression",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    M::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
val UnresolvedCall: RmlRelation2<S, O> = RmlRelation2(
  name = "UnresolvedCall",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
val AssignedGlobal: RmlRelation2<M, V> = RmlRelation2(
  name = "AssignedGlobal",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName
  )
)
val DependentVar: RmlRelation3<M, V, N> = RmlRelation3(
  name = "DependentVar",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName,
    N::class.createInstance().domainTypeName
  )
)
val CurDependentVar: RmlRelation2<V, N> = RmlRelation2(
  name = "CurDependentVar",
  domains = listOf(
    V::class.createInstance().domainTypeName,
    N::class.createInstance().domainTypeName
  )
)
val OverflownDependentVar: RmlRelation1<V> = RmlRelation1(
  name = "OverflownDependentVar",
  domains = listOf(
    V::class.createInstance().domainTypeName
  )
)
val PrivateFunction: RmlRelation1<M> = RmlRelation1(
  name = "PrivateFunction",
  domains = listOf(
    M::class.createInstance().domainTypeName
  )
)
val RecursiveCall: RmlRelation2<M, O> = RmlRelation2(
  name = "RecursiveCall",
  domains = listOf(
    M::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
val Store: RmlRelation3<S, V, F> = RmlRelation3(
  name = "Store",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    V::class.createInstance().domainTypeName,
    F::class.createInstance().domainTypeName
  )
)
val ConstFieldValue: RmlRelation2<F, C> = RmlRelation2(
  name = "ConstFieldValue",
  domains = listOf(
    F::class.createInstance().domainTypeName,
    C::class.createInstance().domainTypeName
  )
)
val UnresolvedCallTransitive: RmlRelation2<S, B> = RmlRelation2(
  name = "UnresolvedCallTransitive",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    B::class.createInstance().domainTypeName
  )
)
val FirstPassProcessedFunction: RmlRelation1<M> = RmlRelation1(
  name = "FirstPassProcessedFunction",
  domains = listOf(
    M::class.createInstance().domainTypeName
  )
)
val VarType: RmlRelation2<V, T> = RmlRelation2(
  name = "VarType",
  domains = listOf(
    V::class.createInstance().domainTypeName,
    T::class.createInstance().domainTypeName
  )
)
val ReturnStmt: RmlRelation2<S, O> = RmlRelation2(
  name = "ReturnStmt",
  domains = listOf(
    S::class.createInstance().domainTypeName,
    O::class.createInstance().domainTypeName
  )
)
