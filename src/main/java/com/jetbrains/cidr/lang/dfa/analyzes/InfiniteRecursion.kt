/*
 * Unary relation InfiniteRecursion, with its one column typed by a fresh O instance's domain type
 * name.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import kotlin.reflect.full.createInstance

val infiniteRecursion = RmlRelation1<O>(
    "InfiniteRecursion",
    listOf(O::class.createInstance())
        .map { it.domainTypeName },
)
