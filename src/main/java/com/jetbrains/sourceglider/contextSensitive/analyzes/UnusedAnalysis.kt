package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlDomainType
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import kotlin.reflect.full.createInstance

val UnusedValue = RmlRelation1<O>("UnusedValue", listOf(O::class.createInstance()).map(RmlDomainType::domainTypeName))
val UnusedVariable = RmlRelation1<V>("UnusedVariable", listOf(V::class.createInstance()).map(RmlDomainType::domainTypeName))

val VariableNotRead = RmlRelation1<V>(
    "VariableNotRead",
    listOf<RmlDomainType>(V::class.createInstance()).map(RmlDomainType::domainTypeName)
)
