/*
 * Lowers a DSL boolean expression to the classic AST. The `when` names one kind, a boolean
 * variable, which becomes an ExprVar bound to the shared context.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.translator

import com.intellij.rml.dfa.scripts.rml.ast.Expr
import com.intellij.rml.dfa.scripts.rml.ast.ExprVar
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanVar
import com.intellij.rml.dfa.scripts.rml.parser.Context

class RmlBooleanExpressionTranslator(
    private val context: Context,
) {
    fun translate(expression: RmlBooleanExpression): Expr =
        when (expression) {
            is RmlBooleanVar -> ExprVar(expression.name, context)
        }
}
