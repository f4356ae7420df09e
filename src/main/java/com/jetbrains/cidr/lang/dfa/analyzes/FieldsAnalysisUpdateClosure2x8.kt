/*
 * Builds the update step for memory allocation by combining an allocation of alloc at s,
 * cumulativeReached(s, k) and f from GlobalInputGlobal.memoryDeletedField. It then requires c's
 * argument to equal the constant "0", which is built through a reflectively created C.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.cumulativeReached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal
import kotlin.reflect.full.createInstance

/** Fields of a freshly allocated object hold the constant "0". */
object FieldsAnalysisUpdateClosure2x8 : (ExpressionBuilder, S, K, C, F, C) -> RmlRelationExpression {
    /**
     * alloc is bound as the allocated value at s, and some fills the remaining argument of
     * memoryAllocation.
     */
    override fun invoke(builder: ExpressionBuilder, s: S, k: K, alloc: C,
                        f: F, c: C): RmlRelationExpression =
        with(builder) {
            // The three factors share s, so one statement has to be both an allocation site and
            // cumulatively reached under k.
            val expression = GlobalInput.memoryAllocation(s, alloc, some) * cumulativeReached(s, k) *
                    GlobalInputGlobal.memoryDeletedField(f)
            // constant "0" of domain C that c is compared with
            val zero = C::class.createInstance()
            // createInstance throws unless C has a constructor with no required parameters; zero
            // is used only to carry this argument.
            zero.argument = ConstValue("0")
            // The equality compares the argument values, not the C objects, so the zero instance
            // itself never enters the expression.
            expression * RmlVariableComparisonExpr(c.argument, zero.argument, AttributeBinOp.EQ)
        }
}
