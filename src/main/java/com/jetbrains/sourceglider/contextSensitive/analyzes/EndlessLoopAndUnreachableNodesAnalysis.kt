package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.I
import com.jetbrains.sourceglider.contextSensitive.input.M
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import kotlin.reflect.full.createInstance

val FunctionCallsUnreachable = RmlRelation1<M>("FunctionCallsUnreachable", listOf(M::class.createInstance().domainTypeName))

val UnreachableNode = RmlRelation1<I>("UnreachableNode", listOf(I::class.createInstance().domainTypeName))

val UnreachableRange = RmlRelation1<O>("UnreachableRange", listOf(O::class.createInstance().domainTypeName))

val EndlessLoop = RmlRelation1<O>("EndlessLoop", listOf(O::class.createInstance().domainTypeName))
