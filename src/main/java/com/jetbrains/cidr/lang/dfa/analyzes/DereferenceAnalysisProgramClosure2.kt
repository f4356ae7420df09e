package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.potentialNullDereference
import com.intellij.rml.dfa.api.rml.analyses.reached
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.api.rml.nullPointer
import com.intellij.rml.dfa.scripts.rml.dsl.lang.StatementBlockBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

/**
 * Implements the function type so the object itself can be passed wherever a statement-block
 * closure is expected.
 */
internal object DereferenceAnalysisProgramClosure2 : (StatementBlockBuilder) -> Unit {
  override fun invoke(builder: StatementBlockBuilder) {
    builder.assign(arrayIndexExpr, DereferenceAnalysisProgramClosure2x1)

    // Keeps the context K and every target C that V may hold on entering S, not just whether a
    // dereference happens.
    builder.assign(valueDereference) { m: M, k: K, c: C, o: O ->
      GlobalInput.curFunction(m) * exist { s: S, v: V -> // M is the current function
        InputRelations.varDereference(s, v, o) * // S dereferences V at O
          reached(s, k) * // S is reached in context K
          nullablePointer(s, v) * // S -> V nullable
          incomingPT(s, k, v, c) // V points to C when entering S
      }
    }
    // Flags a nullable dereference at O in M if potentialNullDereference holds, or if in some
    // reached context K V points to nothing but nVar's placeholder while nVar is compared with
    // null by "==" in a condition of M tied to K. The negated exist makes it "only".
    builder.assign(nullDereferenceLocal) { m: M, o: O ->
      GlobalInput.curFunction(m) * exist { s: S, v: V -> // M is the current function
        nullablePointer(s, v) * InputRelations.varDereference(s, v, o) *
          (potentialNullDereference(v, o) + exist { nVar: N, k: K ->
            exist { ph: C ->
              // V points only to the placeholder of nVar
              incomingPT(s, k, v, ph) *
                !exist { c: C -> !(ph equals c) * incomingPT(s, k, v, c) } *
                GlobalInputGlobal.placeholderValue(nVar, ph)
            } * exist { nCond: N ->
              // nVar is compared with null in a condition of M
              GlobalInput.curFunction(m) *
                dependentCondition1(m, nVar, nullPointer, const<P>("=="), nCond) *
                dependentCondition(m, some, some, nCond) *
                binaryExpansion(k, nCond)
            } * reached(s, k)
          })
      }
    }
  }
}
