/*
 * Computes, as an incremental fixpoint, which variables and constants leak in a C++ leak analysis.
 * The init block seeds leakedVar and leakedConst, and the loop keeps uniting in values linked by
 * assignment or store to a variable that has already leaked.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelations
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.IncrementalizeBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal class CppVarLeakAnalysisProgramClosure2x2(private val analysis: CppVarLeakAnalysis) : (IncrementalizeBuilder) -> Unit {
  override fun invoke(incrementalize: IncrementalizeBuilder) {
    incrementalize.init {
      // CallArgumentLeak is assigned first because the leakedConst seed below reads it.
      assign(analysis.CallArgumentLeak, CppVarLeakAnalysisProgramClosure2x2x1x1(analysis))
      // In this DSL, + is union, * is conjunction and exist ranges over the named variable.
      assign(leakedVar) { v: V ->
        unresolvedCallTransitive(some, const(true)) * GlobalInputGlobal.globalVar(v, some) +
        GlobalInput.getVarReferenceExpression(some, v, const<B>(DFAConstants.trueValue)) +
        exist(CppVarLeakAnalysisProgramClosure2x2x1x2x1(this, v, analysis))
      }
      assign(leakedConst) { c: C ->
        exist { call: O, arg: N ->
          GlobalInput.callConstArgument(call, arg, c) * analysis.CallArgumentLeak(call, arg)
        }
      }
    }
    incrementalize.loop {
      // The value v joins when an assignment or store links it to a variable already in leakedVar.
      unite(leakedVar) { v: V ->
        exist { leakedVar2: V ->
          InputRelations.assignmentFromVar(some, leakedVar2, v) * leakedVar(leakedVar2)
        } +
        exist { leakedVar1: V ->
          GlobalInput.storeVar(some, leakedVar1, some, v) * leakedVar(leakedVar1)
        }
      }
      // A constant leaks once it is assigned or stored into any leaked variable, so this set grows
      // as leakedVar grows.
      unite(leakedConst) { c: C ->
        exist { v: V ->
          InputRelations.assignmentFromConstant(some, v, c) * leakedVar(v)
        } +
        exist { v: V ->
          GlobalInput.storeConst(some, v, some, c) * leakedVar(v)
        }
      }
    }
  }

}
