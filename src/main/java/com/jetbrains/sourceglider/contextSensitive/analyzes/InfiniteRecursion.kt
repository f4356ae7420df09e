package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import kotlin.reflect.full.createInstance

val InfiniteRecursion = RmlRelation1<O>(
    "InfiniteRecursion",
    listOf(O::class.createInstance())
        .map { it.domainTypeName },
)
