package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

val ConstantParameter: RmlRelation2<V, C> = RmlRelation2("ConstantParameter")
val ConstantFunctionResult: RmlRelation2<M, C> = RmlRelation2("ConstantFunctionResult")
val SubstitutePlaceholders2: RmlRelation5<K, C, C, M, B> = RmlRelation5("SubstitutePlaceholders2")

val DeletedPointerUsage: RmlRelation3<O, V, M> = RmlRelation3("DeletedPointerUsage")
val DeletedFieldUsage: RmlRelation3<O, F, M> = RmlRelation3("DeletedFieldUsage")
val NullDereference: RmlRelation2<O, M> = RmlRelation2("NullDereference")
val NotInitializedFieldUsage: RmlRelation3<O, F, M> = RmlRelation3("NotInitializedFieldUsage")
val MemoryLeak: RmlRelation2<O, M> = RmlRelation2("MemoryLeak")
val LeakedMemoryAllocation: RmlRelation2<O, M> = RmlRelation2("LeakedMemoryAllocation")
