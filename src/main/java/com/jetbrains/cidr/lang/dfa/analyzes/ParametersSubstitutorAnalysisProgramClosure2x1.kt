/*
 * Builds a relation over k, c1, c2, mPrev and b using the FunctionInputPTSubstituted relation of
 * the ParametersSubstitutorAnalysis it is given. Inside an exist over mCur, which is tied to
 * curFunction, it branches on whether c1 has a placeholderValue. If it does, c2 is drawn from
 * inputMustPT or by substitution; otherwise c2 equals c1.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.jetbrains.cidr.lang.dfa.attributes.curFunction
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

class ParametersSubstitutorAnalysisProgramClosure2x1(private val analysis: ParametersSubstitutorAnalysis) : (ExpressionBuilder, K, C, C, M, B) ->
RmlRelationExpression {
  override fun invoke(
    builder: ExpressionBuilder,
    k: K,
    c1: C,
    c2: C,
    mPrev: M,
    b: B
  ): RmlRelationExpression = with(builder) {
    exist { mCur: M ->
      invoke(GlobalInput.curFunction, mCur) * // goal function
        (If(  //PLACEHOLDER OBJECT
          invoke(GlobalInputGlobal.placeholderValue, some, c1)
        ) {
          // For each n bound to c1 through placeholderValue: when inputMustPT holds for mCur and
          // n, c2 must come from inputMustPT, and mPrev must equal curFunction.
          exist { n: N ->
            invoke(GlobalInputGlobal.placeholderValue, n, c1) *
              (If(invoke(inputMustPT, mCur, n, some)) {
                (mPrev equals curFunction) *
                  invoke(inputMustPT, mCur, n, c2)
              } Else {
                // Otherwise c2 comes from FunctionInputPTSubstituted. As an alternative, when b is
                // constant-true, mCur is not a privateFunction and mPrev equals curFunction, c2
                // can be any of possibleValues.
                invoke(analysis.FunctionInputPTSubstituted, mPrev, mCur, k, n, c2, b) +
                  constTrue(b) * !invoke(privateFunction, mCur) *
                  (mPrev equals curFunction) *
                  invoke(possibleValues, c2)
              })
          }
        } Else {
          (mPrev equals curFunction) *
            (c1 equals c2)
        })
    }
  }
}
