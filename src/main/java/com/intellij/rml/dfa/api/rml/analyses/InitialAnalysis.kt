package com.intellij.rml.dfa.api.rml.analyses

import com.intellij.rml.dfa.api.rml.DFAConstants
import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.InputRelationsInitial
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.P
import com.intellij.rml.dfa.scripts.rml.dsl.Declarations
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.intellij.rml.dfa.scripts.rml.dsl.Program
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

/**
 * The global tables of the analyses, computed once for the whole program: the constants whose value is unknown, the
 * truth of comparisons between constants, and the bits of the context numbers.
 */
open class InitialAnalysis : DfaAnalysisSpecification() {
  override val input by Declarations {
    +InputRelationsInitial.invertedComparison
  }

  /**
   * These are the global tables MayPointsToAnalysis declares as inputs. Binary expansion covers
   * contexts 0 to 255; for context 5 (binary 101) bits 0 and 2 are true and bits 1 and 3 to 7 are
   * false.
   */
  override val output by Declarations {
    +unknownConst
    +binaryExpansion
    +comparison
    +comparisonBool
    +subsetComparison
  }

  // `(a p b) == bool` is `a q b`
  internal val EffectiveComparison = RmlRelation3<P, B, P>("EffectiveComparison")

  // `x q1 c1` implies `x q2 c2` whenever `c1 p c2`
  internal val ComparisonImplication = RmlRelation3<P, P, P>("ComparisonImplication")

  override val temp by Declarations {
    +EffectiveComparison
    +ComparisonImplication
  }

  /** The constants standing for values the analyses do not know; a language adds its own (placeholders of inputs). */
  open val evaluateUnknownConst by Program {
    // An override replaces this block, so it has to assign the unknown constant too, or that
    // constant becomes comparable like any other.
    assign(unknownConst) { c -> c equals const<C>(DFAConstants.unknownConst) }
  }

  override val program by Program {
    // Runs first because comparison and comparisonBool read unknownConst, so the placeholders a
    // subclass adds must be in it before those are computed.
    call(evaluateUnknownConst)

    // bit n of context k, for the contexts 0 until 2^CONTEXT_BITS
    assign(binaryExpansion) { k, n, b ->
      (0 until CONTEXT_BITS).map { bit ->
        (n equals const<N>("$bit")) * (constTrue(b) * contextsWithBit(k, bit, true) + constFalse(b) * contextsWithBit(k, bit, false))
      }.reduce { e1, e2 -> e1 + e2 }
    }

    // `c1 p c2` holds for two known constants
    assign(comparison) { c1, c2, p ->
      !unknownConst(c1) * !unknownConst(c2) * (
        (p equals const<P>("==")) * (c1 equals c2) +
        (p equals const<P>("!=")) * !(c1 equals c2) +
        (p equals const<P>("<")) * (c1 less c2) +
        (p equals const<P>("<=")) * (c1 lessEqu c2) +
        (p equals const<P>(">")) * (c1 greater c2) +
        (p equals const<P>(">=")) * (c1 greaterEqu c2)
      )
    }

    // b is the value of `c1 p c2`; no tuple when the constants can't be compared
    assign(comparisonBool) { c1, c2, p, b ->
      constTrue(b) * comparison(c1, c2, p) +
      constFalse(b) * exist { p2: P -> InputRelationsInitial.invertedComparison(p, p2) * comparison(c1, c2, p2) }
    }

    // For b true q is p itself, for b false its inverse: `(a < c) == false` is `a >= c`. The
    // `invertedComparison(p, some)` factor keeps p to operators the input lists.
    assign(EffectiveComparison) { p, b, q ->
      constTrue(b) * (q equals p) * InputRelationsInitial.invertedComparison(p, some) +
      constFalse(b) * InputRelationsInitial.invertedComparison(p, q)
    }

    // Example: (`<`, `<=`, `<=`) reads x < c1 and c1 <= c2, so x <= c2. The `==` rows say x == c1
    // gives `x q c2` whenever `c1 q c2`. Every triple has to hold for all numbers, since
    // subsetComparison trusts each one as an implication.
    assign(ComparisonImplication) { q1, q2, p ->
      COMPARISON_IMPLICATIONS.map { (op1, op2, op) ->
        (q1 equals const<P>(op1)) * (q2 equals const<P>(op2)) * (p equals const<P>(op))
      }.reduce { e1, e2 -> e1 + e2 }
    }

    // `(x p1 c1) == b1` implies `(x p2 c2) == b2` whenever `c1 p3 c2`
    assign(subsetComparison) { p1, b1, p2, b2, p3 ->
      exist { q1: P, q2: P -> EffectiveComparison(p1, b1, q1) * EffectiveComparison(p2, b2, q2) * ComparisonImplication(q1, q2, p3) }
    }
  }
}

// The number of bits of a context: the dependent conditions and aliasing assumptions a context can fix.
private const val CONTEXT_BITS = 8

// (q1, q2, p): `x q1 c1` implies `x q2 c2` whenever `c1 p c2`
private val COMPARISON_IMPLICATIONS: List<Triple<String, String, String>> =
  listOf("==", "!=", "<", "<=", ">", ">=").map { Triple("==", it, it) } + listOf(
    Triple("!=", "!=", "=="),
    Triple("<", "<", "<="), Triple("<", "<=", "<="), Triple("<", "!=", "<="),
    Triple("<=", "<", "<"), Triple("<=", "<=", "<="), Triple("<=", "!=", "<"),
    Triple(">", ">", ">="), Triple(">", ">=", ">="), Triple(">", "!=", ">="),
    Triple(">=", ">", ">"), Triple(">=", ">=", ">="), Triple(">=", "!=", ">"),
  )

// k is one of the contexts whose bit [bit] is [set]
private fun ExpressionBuilder.contextsWithBit(k: K, bit: Int, set: Boolean): RmlRelationExpression =
  (0 until (1 shl CONTEXT_BITS)).filter { (it shr bit and 1 == 1) == set }
    .map<Int, RmlRelationExpression> { k equals const<K>("$it") }
    .reduce { e1, e2 -> e1 + e2 }

/** The bits of each context number: bit [N] of context [K] is [B]. */
val binaryExpansion = RmlRelation3<K, N, B>("BinaryExpansion")

/** Constants whose value is unknown: the unknown constant and the placeholders of unknown inputs. */
val unknownConst = RmlRelation1<C>("UnknownConst")

/** `c1 p c2` holds for the known constants c1, c2. */
val comparison = RmlRelation3<C, C, P>("Comparison")

/** The value of `c1 p c2` for the known constants c1, c2. */
val comparisonBool = RmlRelation4<C, C, P, B>("ComparisonBool")

/** `(x p1 c1) == b1` implies `(x p2 c2) == b2` whenever `c1 p3 c2`. */
val subsetComparison = RmlRelation5<P, B, P, B, P>("SubsetComparison")
