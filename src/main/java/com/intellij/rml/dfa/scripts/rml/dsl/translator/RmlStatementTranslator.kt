/*
 * Turns each RML DSL statement node into the matching evaluation statement, choosing the case by
 * the node's kind. A relation assignment is checked against the relation registry in the variables
 * manager. Its argument names are then bound as domain variables while the right-hand expression
 * is translated, and removed afterwards. If and incrementalize bodies go to the block translator,
 * which is given this translator so that nested statements come back through translate. The shared
 * state is the Context and its variables manager, whose domain bindings change during each
 * assignment.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.translator

import com.jetbrains.cidr.lang.dfa.input.getGlobalInputRelations
import com.intellij.rml.dfa.scripts.rml.ast.ExprConst
import com.intellij.rml.dfa.scripts.rml.ast.RelExpr
import com.intellij.rml.dfa.scripts.rml.ast.RelExprBinary
import com.intellij.rml.dfa.scripts.rml.ast.RelExprVar
import com.intellij.rml.dfa.scripts.rml.ast.Stmt
import com.intellij.rml.dfa.scripts.rml.ast.StmtAssign
import com.intellij.rml.dfa.scripts.rml.ast.StmtIf
import com.intellij.rml.dfa.scripts.rml.ast.StmtIncrementalize
import com.intellij.rml.dfa.scripts.rml.ast.StmtPrint
import com.intellij.rml.dfa.scripts.rml.ast.StmtRelAssign
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlAssignStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanVarAssignStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlIfStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlIncrementalizeStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlPrintStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatement
import com.intellij.rml.dfa.scripts.rml.dsl.lang.toInt
import com.intellij.rml.dfa.scripts.rml.parser.Context
import com.intellij.rml.dfa.scripts.rml.parser.VariablesManager

class RmlStatementTranslator(
    private val context: Context,
) {
    private val manager: VariablesManager = context.variablesManager
    private val exprTranslator: RmlRelationExpressionTranslator =
        RmlRelationExpressionTranslator(context)
    /**
     * The block translator receives this instance, so the statements inside a block are translated
     * by calling back into translate.
     */
    private val stmtBlockTranslator: RmlStatementBlockTranslator =
        RmlStatementBlockTranslator(context, this)
    private val boolExprTranslator: RmlBooleanExpressionTranslator =
        RmlBooleanExpressionTranslator(context)
    /**
     * Computed once per translator, this set is used to reject assignments to global input
     * relations even when they are declared in the program.
     */
    private val globalInput: Set<String> = getGlobalInputRelations().map { it.name }.toSet()

    /**
     * Throws RmlParseException for an undeclared target, an assignment to a global input, an arity
     * mismatch, a clashing variable name or an unused argument variable.
     */
    fun translate(statement: RmlStatement): Stmt =
        when (statement) {
            is RmlAssignStatement -> {
                val relationName = statement.relationName
                // The same array is used for the result statement and, in UNITE or SUBTRACT, for
                // the read of the relation's current value.
                val argumentVars = statement.argumentNames.toTypedArray()
                // Gives the attribute types of the target, and null when the relation was never
                // declared.
                val types = manager.getRelation(relationName)
                    ?: throw RmlParseException("Relation $relationName is not registered in input/output/temp block")

                // Runs after the registry lookup, so an undeclared name reports "not registered"
                // rather than this error.
                if (relationName in globalInput) {
                    throw RmlParseException("Cannot reassign input relation $relationName")
                }

                // For example, a relation declared with two attributes and assigned as R(x) fails
                // here with "2 attributes, but 1 variables".
                if (statement.argumentNames.size != types.size) {
                    throw RmlParseException("Relation $relationName has ${types.size} attributes, but ${statement.argumentNames.size} variables are given")
                }

                // Each argument name is bound to the type of the attribute at the same position,
                // so the expression can refer to it; a name the manager already holds is rejected.
                statement.argumentNames.forEachIndexed { i, varName ->
                    if (manager.containsDomain(varName)) {
                        throw RmlParseException("In $relationName variable $varName is already defined")
                    }
                    manager.addDomain(varName, types[i])
                }

                // Translation happens while the argument bindings exist, and the manager records
                // which of them the expression uses.
                val expr = exprTranslator.translate(statement.expression)

                // Every argument must be referenced by the expression, and its binding is removed
                // so it does not leak into later statements.
                statement.argumentNames.forEach { v ->
                    if (!manager.wasDomainUsed(v)) {
                        throw RmlParseException("Variable $v of $relationName is not used")
                    }
                    manager.removeDomain(v)
                }

                // ASSIGN replaces the relation value, while UNITE and SUBTRACT are rewritten as a
                // binary expression over the relation's current value.
                when (statement.operationType) {
                    RmlAssignStatement.OperationType.ASSIGN -> StmtRelAssign(
                        relationName,
                        argumentVars,
                        expr,
                        context,
                        null,
                    )

                    // binary operation 0: union with the current relation value
                    RmlAssignStatement.OperationType.UNITE -> makeAssignmentStmt(
                        relationName,
                        argumentVars,
                        expr,
                        0
                    )

                    // binary operation 3: subtraction from the current relation value
                    RmlAssignStatement.OperationType.SUBTRACT -> makeAssignmentStmt(
                        relationName,
                        argumentVars,
                        expr,
                        3
                    )
                }
            }

            is RmlIncrementalizeStatement -> {
                // The init block is translated before the loop block, and the relation names are
                // passed on without any check here.
                val initStmt = stmtBlockTranslator.translate(statement.initBlock)
                val loopStmt = stmtBlockTranslator.translate(statement.loopBlock)
                StmtIncrementalize(statement.relationNames, initStmt, loopStmt, context, null)
            }

            is RmlIfStatement -> {
                // Both bodies are translated before the condition; falseStmt is null when there is
                // no else body.
                val trueStmt = stmtBlockTranslator.translate(statement.trueBody)
                val falseStmt = statement.falseBody?.let(stmtBlockTranslator::translate)
                val conditionExpr = boolExprTranslator.translate(statement.condition)
                StmtIf(conditionExpr, trueStmt, falseStmt, context)
            }

            is RmlBooleanVarAssignStatement -> {
                val intValue = statement.value.toInt()
                StmtAssign(
                    statement.booleanVar,
                    ExprConst(intValue, context),
                    context,
                )
            }

            is RmlPrintStatement -> {
                // print argument kinds: 1 = relation, 2 = string
                val printTypes = statement.args.map {
                    when (it) {
                        is RmlPrintStatement.PrintArgument.RelationArgument -> 1
                        is RmlPrintStatement.PrintArgument.StringArgument -> 2
                    }
                }.toMutableList()
                // This list is built from the same arguments in the same order as printTypes, so
                // the two lists stay aligned index by index.
                val printValues = statement.args.map {
                    when (it) {
                        is RmlPrintStatement.PrintArgument.RelationArgument -> it.name
                        is RmlPrintStatement.PrintArgument.StringArgument -> it.value
                    }
                }.toMutableList()
                // The optional end text is appended as a final string argument, so args [relation
                // R, "x"] with an end give types [1, 2, 2]; this append is why both lists are
                // mutable.
                statement.end?.let {
                    printTypes.add(2)
                    printValues.add(it)
                }
                StmtPrint(printTypes, printValues, context)
            }
        }

    /**
     * Builds R(args) := R(args) op expr, where the RelExprVar reads the current value of the
     * target with the same argument variables; type is the binary operation code.
     */
    private fun makeAssignmentStmt(
        relationName: String,
        argumentVars: Array<String>,
        expr: RelExpr,
        type: Int
    ) = StmtRelAssign(
        relationName,
        argumentVars,
        RelExprBinary(
            type,
            RelExprVar(relationName, argumentVars, context),
            expr,
            context,
            null,
        ),
        context,
        null,
    )
}
