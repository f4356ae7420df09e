/*
 * Extends the base initial analysis of a C++ dataflow program with two derived relations, possible
 * values and subtype closure, and declares the placeholder and subtype inputs they read. The
 * program runs the inherited program first. It then fills possibleValues with constants that are
 * not placeholder values and not either of two special markers. Last, it builds subtypeTC by
 * seeding and repeatedly extending it. Unknown-constant evaluation also marks placeholder values
 * as unknown.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.InitialAnalysis
import com.intellij.rml.dfa.api.rml.analyses.unknownConst
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

class CppInitialAnalysis : InitialAnalysis() {

    override val input by Declarations {
        +super.input
        +GlobalInputGlobal.placeholderValue
        +GlobalInputGlobal. subtype
    }

    override val output by Declarations {
        +super.output
        +subtypeTC
        +possibleValues
    }

    override val program by Program {
        call(super.program)

        assign(possibleValues) { c ->
                not(GlobalInputGlobal.placeholderValue(some, c)) *
                not(c equals const<C>("\$not_initialized_const")) *
                not(c equals const<C>("\$localRefToTempObj"))
        }

        // subtypeTC is the transitive closure of subtype
        incrementalize(subtypeTC) {
            init {
                // Reflexive seed: each R pairs with itself, so a type with no subtype edges still
                // relates to itself.
                assign(subtypeTC) { r1: R, r2: R -> r1 equals r2 }
            }
            loop {
                // Extends known pairs by one subtype edge per round. For example, with
                // subtype(A,B) and subtype(B,C), the loop adds (A,B), then (A,C).
                assign(subtypeTC) { r1: R, r2: R ->
                    exist { r: R -> subtypeTC(r1, r) * GlobalInputGlobal.subtype(r, r2) }
                }
            }
        }
    }

    override val evaluateUnknownConst by Program {
        call(super.evaluateUnknownConst)
        // Runs after the inherited evaluation, so placeholder constants are added to unknownConst
        // as well.
        unite(unknownConst) { c -> GlobalInputGlobal.placeholderValue(some, c) }
    }
}

/**
 * Each column's domain name is read from a freshly created R instance.
 */
val subtypeTC: RmlRelation2<R, R> = RmlRelation2("SubtypeTC", listOf(R::class.createInstance(), R::class.createInstance()).map { rmlType -> rmlType.domainTypeName })
val possibleValues: RmlRelation1<C> = RmlRelation1("PossibleValues", listOf(C::class.createInstance()).map { rmlType -> rmlType.domainTypeName })
