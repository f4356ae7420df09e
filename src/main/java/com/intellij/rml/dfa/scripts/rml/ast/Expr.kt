package com.intellij.rml.dfa.scripts.rml.ast

import com.intellij.rml.dfa.scripts.rml.parser.Context

/** An int-valued expression of a program: options and boolean variables (1 = true, 0 = false). */
abstract class Expr(val context: Context)

/**
 * A literal value; the booleans true and false are 1 and 0.
 */
class ExprConst(val value: Int, context: Context) : Expr(context)

/** The value of the boolean variable or option [name]. */
class ExprVar(val name: String, context: Context) : Expr(context)
