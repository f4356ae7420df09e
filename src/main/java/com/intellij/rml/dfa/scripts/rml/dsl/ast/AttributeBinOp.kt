package com.intellij.rml.dfa.scripts.rml.dsl.ast

/**
 * Comparison of two attribute values; [reverse] is the negated comparison.
 */
enum class AttributeBinOp {
  EQ, NEQ, LT, GT, LTEQ, GTEQ;

  /**
   * This is negation, not swapping sides: LT becomes GTEQ, not GT.
   */
  fun reverse(): AttributeBinOp = when (this) {
    EQ -> NEQ
    NEQ -> EQ
    LT -> GTEQ
    GT -> LTEQ
    LTEQ -> GT
    GTEQ -> LT
  }
}
