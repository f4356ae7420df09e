/*
 * Builds a dataflow analysis that marks conditions as always true or always false, either overall
 * or only where ShortCuttedBranch applies. The temp relation SuppressConstantConds is filled
 * first. Every output rule then excludes it, so switch conditions, comparisons of a variable with
 * itself and compile-time constants appear in no output.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.B
import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.contextSensitive.input.K
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.S
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.Declarations
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.sourceglider.scripts.rml.dsl.Program
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1

/**
 * These are top-level relations, separate from the output declarations. The closure classes read
 * AlwaysTrueStatement and AlwaysFalseStatement when they split results by ShortCuttedBranch.
 */
val AlwaysTrueStatement = RmlRelation1<O>("AlwaysTrueStatement")
val AlwaysFalseStatement = RmlRelation1<O>("AlwaysFalseStatement")
val AlwaysTrueWhenReachedStatement = RmlRelation1<O>("AlwaysTrueWhenReachedStatement")
val AlwaysFalseWhenReachedStatement = RmlRelation1<O>("AlwaysFalseWhenReachedStatement")

class AlwaysTrueStatementAnalysis: DfaAnalysisSpecification() {
    override val input by Declarations {
        +GlobalInput.equalityToVarCondition
        +GlobalInput.nonEqualityToVarCondition
        +GlobalInput.shortCuttedBranch
        +GlobalInput.switchCondition
        +GlobalInput.compileConstCondition
        +reached
        +conditionHolds
    }
    override val output by Declarations {
        +alwaysTrueStatement
        +alwaysFalseStatement
        +alwaysTrueWhenReachedStatement
        +alwaysFalseWhenReachedStatement
    }

    // This relation is assigned first in program, ahead of every rule that negates it.
    val SuppressConstantConds = RmlRelation1<O>("SuppressConstantConds")

    override val temp by Declarations {
        +SuppressConstantConds
    }

    override val program by Program {
        // Conditions on switches, comparisons of a variable with itself and compile-time constants are not reported
        assign(SuppressConstantConds) { o ->
            GlobalInput.switchCondition(o) + exist<V, V> { v1, v2 ->
                (GlobalInput.nonEqualityToVarCondition(o, some, v1, v2)
                        + GlobalInput.equalityToVarCondition(o, some, v1, v2)) * (v1 equals v2)
            } + GlobalInput.compileConstCondition(o)
        }
        // A condition qualifies when some reached (s, k) gives 1 and no state or context gives 0,
        // whether reached or not, because the negated term uses some for both. Example: a
        // condition with 1 at reached (s1, k1) and 0 at unreached (s2, k2) is excluded.
        assign(alwaysTrueStatement) { o ->
            exist<S, K> { s, k ->

                reached(s, k) * conditionHolds(s, k, o, const<B>("1")) * !conditionHolds(some, some, o, const<B>("0")) * !SuppressConstantConds(o)
            }
        }
        // The rules from here on are built by closure classes, which get this analysis so they can
        // reach SuppressConstantConds.
        assign(alwaysFalseStatement, AlwaysTrueStatementAnalysisProgramClosure2x3(this@AlwaysTrueStatementAnalysis))
        assign(alwaysTrueWhenReachedStatement, AlwaysTrueStatementAnalysisProgramClosure2x4(this@AlwaysTrueStatementAnalysis))
        assign(alwaysFalseWhenReachedStatement, AlwaysTrueStatementAnalysisProgramClosure2x5(this@AlwaysTrueStatementAnalysis))
        // alwaysTrueStatement and alwaysFalseStatement are assigned again here from conditions
        // that lack ShortCuttedBranch. The WhenReached rules above take the conditions that have
        // it.
        assign(alwaysTrueStatement, AlwaysTrueStatementAnalysisProgramClosure2x6(this@AlwaysTrueStatementAnalysis))
        assign(alwaysFalseStatement, AlwaysTrueStatementAnalysisProgramClosure2x7(this@AlwaysTrueStatementAnalysis))
    }
}
