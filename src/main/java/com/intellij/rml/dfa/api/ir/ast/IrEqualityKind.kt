package com.intellij.rml.dfa.api.ir.ast

/** A comparison operator of the code, written as in C. */
enum class IrEqualityKind(private val text: String) {
  EQ("=="), NE("!="), LT("<"), LE("<="), GT(">"), GE(">=");

  /** The operator true exactly when this one is false. */
  fun invert(): IrEqualityKind = when (this) {
    EQ -> NE
    NE -> EQ
    // The negation moves the equal case to the other side: `a < b` is false exactly when `a >= b`.
    LT -> GE
    LE -> GT
    GT -> LE
    GE -> LT
  }

  override fun toString(): String = text

  companion object {
    fun parse(text: String): IrEqualityKind = entries.firstOrNull { it.text == text } ?: throw IllegalArgumentException("Not a comparison: $text")
  }
}
