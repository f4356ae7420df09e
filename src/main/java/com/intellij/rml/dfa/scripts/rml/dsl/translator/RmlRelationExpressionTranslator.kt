/*
 * Walks a DSL relation expression top-down. `translate` dispatches on the node kind and recurses
 * into subexpressions, and `translateOperand` checks each argument against the domain type
 * expected at its place. Every check goes through the shared VariablesManager, and every failure
 * is thrown as an RmlParseException. Two kinds of state change as translation goes: the manager's
 * scope of attribute variables, which a quantifier opens before its body and closes after it, and
 * the symbol table, which receives each constant under its domain type. A variable must already be
 * in scope when it is met, and each lookup marks it used.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.translator

import com.intellij.rml.dfa.domains.DomainType
import com.intellij.rml.dfa.scripts.rml.ast.Operand
import com.intellij.rml.dfa.scripts.rml.ast.RelExpr
import com.intellij.rml.dfa.scripts.rml.ast.RelExprAtom
import com.intellij.rml.dfa.scripts.rml.ast.RelExprBinary
import com.intellij.rml.dfa.scripts.rml.ast.RelExprBoolIf
import com.intellij.rml.dfa.scripts.rml.ast.RelExprCompare
import com.intellij.rml.dfa.scripts.rml.ast.RelExprConst
import com.intellij.rml.dfa.scripts.rml.ast.RelExprIf
import com.intellij.rml.dfa.scripts.rml.ast.RelExprNot
import com.intellij.rml.dfa.scripts.rml.ast.RelExprOrder
import com.intellij.rml.dfa.scripts.rml.ast.RelExprQuantify
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlAtomicConstExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlAtomicExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBinaryExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlCondition
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlDisableSemiNaiveExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlIfExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlOrderExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlQuantifyExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlUnaryExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlVariableComparisonExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlWhenExpr
import com.intellij.rml.dfa.scripts.rml.dsl.lang.AttributeVar
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ConstValue
import com.intellij.rml.dfa.scripts.rml.dsl.lang.CustomFunction
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RelationArgument
import com.intellij.rml.dfa.scripts.rml.dsl.lang.Underscore
import com.intellij.rml.dfa.scripts.rml.parser.Context
import com.intellij.rml.dfa.scripts.rml.parser.VariablesManager

/**
 * Lowers a DSL expression to the classic AST: checks relations, arities and variable types, marks the variables it meets as used
 * and adds the constants it meets to the symbol table. `disableSemiNaive` is dropped (the evaluator is naive).
 */
class RmlRelationExpressionTranslator(
    private val context: Context,
) {
    /**
     * Shared through the context with the other translators. The scopes opened here and the used
     * marks set here are what the manager reports afterwards.
     */
    private val manager: VariablesManager = context.variablesManager

    /**
     * One bad leaf anywhere in the tree aborts the whole expression, because every branch
     * translates its parts with this same method.
     */
    fun translate(expression: RmlRelationExpression): RelExpr =
        when (expression) {
            is RmlAtomicExpr -> {
                // The relation is looked up among the input, output and temp relations. Null means
                // none of them declares the name.
                val types = manager.getRelation(expression.relationName)
                    ?: throw RmlParseException("Relation ${expression.relationName} is not registered in input/output/temp block")
                // Arity must match exactly. For a relation of types [A, B], an atom with three
                // arguments fails here before any argument is looked at, so no variable gets
                // marked used.
                if (types.size != expression.arguments.size) {
                    throw RmlParseException("Relation ${expression.relationName} has ${types.size} attributes, not ${expression.arguments.size}")
                }
                // Argument i is checked against the relation's i-th attribute type. This marks its
                // variables used and records its constants under that type.
                val operands = expression.arguments.mapIndexed { i, argument -> translateOperand(argument, types[i]) }
                RelExprAtom(expression.relationName, operands, types.toList(), context)
            }

            is RmlAtomicConstExpr -> {
                // Insertion order keeps the variables in argument order. A name given twice is
                // stored once, at its first position.
                val vars = LinkedHashMap<String, DomainType>()
                // Underscores and constants are skipped. Each variable must be in scope, or
                // useVariable throws.
                expression.arguments.filterIsInstance<AttributeVar>().forEach { vars[it.name] = useVariable(it.name) }
                RelExprConst(expression.value, vars, context)
            }

            is RmlBinaryExpr -> {
                val op = when (expression.op) {
                    RmlBinaryExpr.RelationBinOp.AND -> RelExprBinary.JOIN
                    RmlBinaryExpr.RelationBinOp.OR -> RelExprBinary.UNION
                    RmlBinaryExpr.RelationBinOp.IMPLICATE -> RelExprBinary.IMPLIES
                }
                // The left side is translated before the right side, so errors, use marks and
                // symbol-table additions follow source order.
                RelExprBinary(op, translate(expression.left), translate(expression.right), context, null)
            }

            is RmlUnaryExpr -> RelExprNot(translate(expression.expr), context)

            is RmlQuantifyExpr -> {
                // Each quantified variable takes the domain type named in its declaration, which
                // must already be registered.
                val vars = LinkedHashMap<String, DomainType>()
                expression.variables.forEach {
                    val type = manager.getDomainType(it.domainTypeName)
                        ?: throw RmlParseException("Domain type ${it.domainTypeName} must be present in the input relations")
                    // No shadowing is allowed, including of a variable bound by an enclosing
                    // quantifier: a nested `forall x` inside `forall x` fails here.
                    if (manager.containsDomain(it.name)) {
                        throw RmlParseException("Variable ${it.name} is already defined")
                    }
                    // addDomain also clears any old used mark for the name.
                    manager.addDomain(it.name, type)
                    vars[it.name] = type
                }
                // The body is translated while the new variables are in scope, so uses inside it
                // get marked.
                val body = translate(expression.body)
                // The variables and their used marks are dropped after the body, which puts them
                // out of scope for sibling expressions. If the body throws, this step does not
                // run.
                vars.keys.forEach(manager::removeDomain)
                // The flag is true only for FORALL.
                RelExprQuantify(expression.type == RmlQuantifyExpr.QuantifierType.FORALL, vars, body, context)
            }

            is RmlVariableComparisonExpr -> {
                // Only variable sides decide the type. For `x < 5` it is x's type. For `x = y`
                // both types must be equal, or this throws. For two constants the list is empty
                // and the type is null.
                val type = listOf(expression.left, expression.right).filterIsInstance<AttributeVar>()
                    .map { useVariable(it.name) }
                    .reduceOrNull { a, b -> if (a == b) a else throw RmlParseException("Comparison of $a with $b") }
                // The shared type lets a constant side be recorded under the variable's domain
                // type. With a null type, no constant is recorded.
                RelExprCompare(translateOperand(expression.left, type), translateOperand(expression.right, type), expression.eqOp, type,
                               context)
            }

            is RmlIfExpr -> translateIf(expression.condition, expression.trueBranch, expression.falseBranch)

            is RmlWhenExpr -> expression.branches.foldRight(expression.defaultExpr) { (condition, expr), falseBranch ->
                RmlIfExpr(condition, expr, falseBranch)
            }.let(::translate)

            is RmlDisableSemiNaiveExpr -> translate(expression.expr)

            is RmlOrderExpr -> {
                // The order number has to be a variable; a constant or an underscore is rejected.
                val orderVar = expression.orderVar as? AttributeVar
                    ?: throw RmlParseException("The number of an order expression must be a variable")
                val type = useVariable(orderVar.name)
                if (!type.isInteger) {
                    throw RmlParseException("The number ${orderVar.name} of an order expression is of $type, not of an integer domain type")
                }
                // Each relation named by the order expression must be declared. Then the values 0
                // to maxOrder-1 are added to the number's domain type: maxOrder 3 adds "0", "1"
                // and "2".
                expression.relationNames.forEach(::checkRelation)
                (0 until expression.maxOrder).forEach { context.symbolTable.add(type.name, it.toString()) }
                // The inner expression is translated only after the header checks pass.
                RelExprOrder(translate(expression.expr), orderVar.name, type, expression.maxOrder, expression.relationNames, context)
            }
        }

    /**
     * A `when` reaches this method too, folded from the right into nested ifs: `when {c1 -> a; c2
     * -> b; else -> d}` becomes `if c1 a else (if c2 b else d)`. A boolean condition is lowered by
     * a new boolean translator on the same context.
     */
    private fun translateIf(condition: RmlCondition, trueBranch: RmlRelationExpression, falseBranch: RmlRelationExpression): RelExpr =
        when (condition) {
            is RmlCondition.RelationCondition ->
                RelExprIf(translate(condition.expr), translate(trueBranch), translate(falseBranch), context)

            is RmlCondition.BooleanCondition ->
                RelExprBoolIf(RmlBooleanExpressionTranslator(context).translate(condition.expr), translate(trueBranch),
                              translate(falseBranch), context)
        }

    /** [argument] as a value of [type] (null: both sides of a comparison are constants). */
    private fun translateOperand(argument: RelationArgument, type: DomainType?): Operand =
        when (argument) {
            is Underscore -> Operand.Any
            is AttributeVar -> {
                // The variable is marked used even when its type then fails the check.
                val varType = useVariable(argument.name)
                // A null expected type, as in a two-constant comparison, skips this check.
                if (type != null && varType != type) {
                    throw RmlParseException("Variable ${argument.name} is of $varType, not of $type")
                }
                Operand.Var(argument.name)
            }
            is ConstValue -> {
                type?.let { context.symbolTable.add(it.name, argument.value) }
                Operand.Const(argument.value)
            }
            is CustomFunction -> {
                // With a null type, as when a function is compared with a constant, this always
                // throws.
                checkRelation(argument.relationName)
                if (type == null || !type.isInteger) {
                    throw RmlParseException("The function of ${argument.relationName} must give a value of an integer domain type")
                }
                Operand.Function(argument.relationName, argument.function)
            }
        }

    /**
     * Looks up the name's type in scope and marks it used. A name that was never added, or was
     * already removed, throws.
     */
    private fun useVariable(name: String): DomainType =
        manager.useDomain(name) ?: throw RmlParseException("Variable $name is not defined")

    /**
     * Checks only that some relation block declares the name; arity is not checked.
     */
    private fun checkRelation(name: String) {
        if (!manager.containsRelation(name)) {
            throw RmlParseException("Relation $name is not registered in input/output/temp block")
        }
    }
}
