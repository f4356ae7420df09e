package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation3

val DeletedPointerUsage: RmlRelation2<O, V> = RmlRelation2<O, V>("DeletedPointerUsage")

class DanglingPointersAnalysis {
    @JvmField
    val DeletedMemory = RmlRelation3<S, K, C>("DeletedMemory")

    @JvmField
    val DeletedPointer = RmlRelation3<S, K, V>("DeletedPointer")
}
