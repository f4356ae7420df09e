package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.analyses.incomingPT
import com.intellij.rml.dfa.api.rml.analyses.outgoingPT
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlDomainType
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.jetbrains.cidr.lang.dfa.input.GlobalInput

// (use site, value): the values a variable may have where it is read or written
val readValue: RmlRelation2<O, C> = RmlRelation2("ReadValue")

// (call, value): the values a call may return
val callReturnValue: RmlRelation2<O, C> = RmlRelation2("CallReturnValue")

// (function, value): the values a function may return
val functionReturnValue: RmlRelation2<M, C> = RmlRelation2("FunctionReturnValue")

/**
 * The values the quick documentation shows, read from the may-points-to results of a function's run: a variable's values
 * before the statement reading it and after the one writing it, a call's and a function's results (in any context). A place
 * whose values are anything (the unknown constant and both infinities) gets none.
 */
class ReadValueAnalysis : DfaAnalysisSpecification() {
  override val input by Declarations {
    +GlobalInput.read
    +GlobalInput.write
    +GlobalInput.callExpressionExternal
    +incomingPT
    +outgoingPT
    +callPT
    +functionResultPT
  }

  override val output by Declarations {
    +readValue
    +callReturnValue
    +functionReturnValue
  }

  // Unfiltered values are kept apart so that notAnyValue can test the whole value set of a place,
  // not just one value.
  internal val ReadValueAll = RmlRelation2<O, C>("ReadValueAll")
  internal val CallValueAll = RmlRelation2<O, C>("CallValueAll")
  internal val FunctionValueAll = RmlRelation2<M, C>("FunctionValueAll")

  override val temp by Declarations {
    +ReadValueAll
    +CallValueAll
    +FunctionValueAll
  }

  // True where `x` is bound to none of the unknown or infinite constants in `relation`.
  private fun <T : RmlDomainType> ExpressionBuilder.notAnyValue(relation: RmlRelation2<T, C>, x: T): RmlRelationExpression =
    !relation(x, const<C>("unknown const")) * !relation(x, const<C>("-inf")) * !relation(x, const<C>("+inf"))

  override val program by Program {
    // The context is ignored, so the values from all contexts are merged. Reads take values before
    // the statement, and writes take values after it.
    assign(ReadValueAll) { o, c ->
      exist { s: S, v: V -> GlobalInput.read(s, v, o) * incomingPT(s, some, v, c) + GlobalInput.write(s, v, o, some) * outgoingPT(s, some, v, c) }
    }
    // A place loses every value once any of them is unknown or infinite. For example, o with {1,
    // 2, +inf} gets nothing, while o with {1, 2} keeps both.
    assign(readValue) { o, c -> ReadValueAll(o, c) * notAnyValue(ReadValueAll, o) }

    // Calls to external functions are left out, so they never get a return value.
    assign(CallValueAll) { o, c -> !GlobalInput.callExpressionExternal(some, o) * callPT(o, some, c) }
    assign(callReturnValue) { o, c -> CallValueAll(o, c) * notAnyValue(CallValueAll, o) }

    assign(FunctionValueAll) { m, c -> functionResultPT(m, some, c) }
    assign(functionReturnValue) { m, c -> FunctionValueAll(m, c) * notAnyValue(FunctionValueAll, m) }
  }
}
