/*
 * For c2 and c3, joins with * a valueDereference of m, k, c2 and o with a substitutePlaceholders2
 * from c2 to c3. c3 must also either equal unknownConst or satisfy allMallocCalls. m, k and o are
 * fixed at construction.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.unknownConst
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.scripts.rml.dsl.ast.AttributeBinOp
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

class ParametersSubstitutorAnalysisProgramClosure2x9x1x1x1(private val assign: ExpressionBuilder, private val m: M, private val k: K, private val o: O) : Function2<C, C, RmlRelationExpression> {
  override fun invoke(c2: C, c3: C): RmlRelationExpression {
    // The + is grouped inside the parentheses, so it joins only the unknownConst comparison and
    // allMallocCalls(c3). That pair as a whole is then combined by * with substitutePlaceholders2
    // and valueDereference.
    return assign.run { valueDereference(m, k, c2, o) * (substitutePlaceholders2(k, c2, c3, some, const(false)) * (RmlVariableComparisonExpr(c3.argument, unknownConst.argument, AttributeBinOp.EQ) + allMallocCalls(c3))) }
  }
}
