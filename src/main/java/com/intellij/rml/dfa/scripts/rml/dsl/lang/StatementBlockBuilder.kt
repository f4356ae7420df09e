/*
 * Collects RML statements into an ordered list through a Kotlin builder DSL and packages them as
 * an RmlStatementBlock. Relation updates (assign, unite, subtract), incrementalize, if/else,
 * boolean-variable assignment, printing and splicing in another block each append statements in
 * call order, so the order of DSL calls is the order of statements in the block. A relation update
 * creates one argument instance per relation domain and passes them to a user lambda running on an
 * ExpressionBuilder. The resulting expression is stored with the argument names. One name
 * generator is shared by all argument instances and expression builders of a block, while If and
 * Else bodies are built by fresh builders with their own generators.
 */
package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlAssignStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanVar
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlBooleanVarAssignStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlIfStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlPrintStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatement
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock


/**
 * Every DSL call appends to the private statement list, and nothing in this class removes or
 * reorders entries; buildStatementBlock hands that list to the resulting block.
 */
@RmlDslMarker
class StatementBlockBuilder : IConditionBuilder, IPrintArgumentsBuilder {
    /**
     * Produces variable names of the form x_<index> that are not among the names recorded through
     * insert.
     */
    private class VarNameGenerator : NameGenerator {
        private val names = mutableSetOf<String>()
        private var varIndex: Int = 0
        /**
         * Scans upward from the current index until it finds a free name and leaves varIndex at
         * that index. Example: with x_0 and x_1 inserted and varIndex 0, it tries x_0, then x_1,
         * then returns x_2 with varIndex 2. The returned name is not added to names, so a second
         * call without an insert in between returns the same name again.
         */
        override fun generate(): String {
            var name = makeVarName(varIndex)
            // Only names passed to insert are skipped; since varIndex never decreases, indexes
            // below it are not revisited even if they were never used.
            while (names.contains(name)) {
                name = makeVarName(++varIndex)
            }
            return name
        }

        override fun insert(name: String) {
            names.add(name)
        }

        private fun makeVarName(index: Int) = "x_${index}"
    }

    /**
     * Shared by every argument instance and ExpressionBuilder created in this block, so names
     * recorded while building one statement stay recorded for the statements that follow.
     */
    private val varNameGen = VarNameGenerator()
    /**
     * Holds statements in the order the DSL methods were called; this order becomes the order of
     * the built block.
     */
    private val statements = mutableListOf<RmlStatement>()

    // assign
    fun <T : RmlDomainType> assign(
        relation: RmlRelation1<T>,
        builder: ExpressionBuilder.(T) -> RmlRelationExpression,
    ) {
        // The assign, unite and subtract overloads differ only in relation arity (one to six
        // domains) and in the operation type passed on; the matching makeAssignmentStatement does
        // all the work.
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.ASSIGN)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType> assign(
        relation: RmlRelation2<T1, T2>,
        builder: ExpressionBuilder.(T1, T2) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.ASSIGN)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType> assign(
        relation: RmlRelation3<T1, T2, T3>,
        builder: ExpressionBuilder.(T1, T2, T3) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.ASSIGN)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType> assign(
        relation: RmlRelation4<T1, T2, T3, T4>,
        builder: ExpressionBuilder.(T1, T2, T3, T4) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.ASSIGN)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType> assign(
        relation: RmlRelation5<T1, T2, T3, T4, T5>,
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.ASSIGN)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType, T6 : RmlDomainType> assign(
        relation: RmlRelation6<T1, T2, T3, T4, T5, T6>,
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5, T6) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.ASSIGN)
    }

    // unite
    fun <T : RmlDomainType> unite(
        relation: RmlRelation1<T>,
        builder: ExpressionBuilder.(T) -> RmlRelationExpression,
    ) {
        // Same path as the assign overload of equal arity, but the statement is recorded with
        // UNITE.
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.UNITE)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType> unite(
        relation: RmlRelation2<T1, T2>,
        builder: ExpressionBuilder.(T1, T2) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.UNITE)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType> unite(
        relation: RmlRelation3<T1, T2, T3>,
        builder: ExpressionBuilder.(T1, T2, T3) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.UNITE)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType> unite(
        relation: RmlRelation4<T1, T2, T3, T4>,
        builder: ExpressionBuilder.(T1, T2, T3, T4) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.UNITE)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType> unite(
        relation: RmlRelation5<T1, T2, T3, T4, T5>,
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.UNITE)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType, T6 : RmlDomainType> unite(
        relation: RmlRelation6<T1, T2, T3, T4, T5, T6>,
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5, T6) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.UNITE)
    }

    // subtract
    fun <T : RmlDomainType> subtract(
        relation: RmlRelation1<T>,
        builder: ExpressionBuilder.(T) -> RmlRelationExpression,
    ) {
        // Same path as the assign overload of equal arity, but the statement is recorded with
        // SUBTRACT.
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.SUBTRACT)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType> subtract(
        relation: RmlRelation2<T1, T2>,
        builder: ExpressionBuilder.(T1, T2) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.SUBTRACT)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType> subtract(
        relation: RmlRelation3<T1, T2, T3>,
        builder: ExpressionBuilder.(T1, T2, T3) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.SUBTRACT)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType> subtract(
        relation: RmlRelation4<T1, T2, T3, T4>,
        builder: ExpressionBuilder.(T1, T2, T3, T4) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.SUBTRACT)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType> subtract(
        relation: RmlRelation5<T1, T2, T3, T4, T5>,
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.SUBTRACT)
    }

    fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType, T6 : RmlDomainType> subtract(
        relation: RmlRelation6<T1, T2, T3, T4, T5, T6>,
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5, T6) -> RmlRelationExpression,
    ) {
        makeAssignmentStatement(builder, relation, RmlAssignStatement.OperationType.SUBTRACT)
    }

    // impl
    private fun <T : RmlDomainType> makeAssignmentStatement(
        builder: ExpressionBuilder.(T) -> RmlRelationExpression,
        relation: RmlRelation1<T>,
        opType: RmlAssignStatement.OperationType
    ) {
        // Creates the argument instance first, then the ExpressionBuilder, then runs the lambda,
        // so the lambda receives an argument already built from the shared generator. The cast to
        // T is unchecked at runtime because of type erasure.
        run {
            val (arg1, attrVar1) = createArgumentInstance(relation.domains[0], varNameGen)
            val exprBuilder = ExpressionBuilder(varNameGen)
            val expr = builder(exprBuilder, arg1 as T)
            // The statement stores the argument names in domain order, which matches the lambda's
            // parameter order, together with the expression the lambda returned.
            statements.add(
                RmlAssignStatement(
                    relationName = relation.name,
                    argumentNames = listOf(attrVar1).map(AttributeVar::name),
                    expression = expr,
                    operationType = opType,
                )
            )
        }
    }

    private fun <T1 : RmlDomainType, T2 : RmlDomainType> makeAssignmentStatement(
        builder: ExpressionBuilder.(T1, T2) -> RmlRelationExpression,
        relation: RmlRelation2<T1, T2>,
        opType: RmlAssignStatement.OperationType
    ) {
        run {
            // Same sequence as the one-domain case; instances are created in domain order, so arg1
            // pairs with domains[0], arg2 with domains[1], and their names appear in that order in
            // argumentNames.
            val (arg1, attrVar1) = createArgumentInstance(relation.domains[0], varNameGen)
            val (arg2, attrVar2) = createArgumentInstance(relation.domains[1], varNameGen)
            val exprBuilder = ExpressionBuilder(varNameGen)
            val expr = builder(exprBuilder, arg1 as T1, arg2 as T2)
            statements.add(
                RmlAssignStatement(
                    relationName = relation.name,
                    argumentNames = listOf(attrVar1, attrVar2).map(AttributeVar::name),
                    expression = expr,
                    operationType = opType,
                )
            )
        }
    }

    private fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType> makeAssignmentStatement(
        builder: ExpressionBuilder.(T1, T2, T3) -> RmlRelationExpression,
        relation: RmlRelation3<T1, T2, T3>,
        opType: RmlAssignStatement.OperationType
    ) {
        run {
            // Three domains are unpacked explicitly; the list passed to argumentNames must keep
            // the same order as the lambda arguments.
            val (arg1, attrVar1) = createArgumentInstance(relation.domains[0], varNameGen)
            val (arg2, attrVar2) = createArgumentInstance(relation.domains[1], varNameGen)
            val (arg3, attrVar3) = createArgumentInstance(relation.domains[2], varNameGen)
            val exprBuilder = ExpressionBuilder(varNameGen)
            val expr = builder(exprBuilder, arg1 as T1, arg2 as T2, arg3 as T3)
            statements.add(
                RmlAssignStatement(
                    relationName = relation.name,
                    argumentNames = listOf(attrVar1, attrVar2, attrVar3).map(AttributeVar::name),
                    expression = expr,
                    operationType = opType,
                )
            )
        }
    }

    private fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType> makeAssignmentStatement(
        builder: ExpressionBuilder.(T1, T2, T3, T4) -> RmlRelationExpression,
        relation: RmlRelation4<T1, T2, T3, T4>,
        opType: RmlAssignStatement.OperationType
    ) {
        run {
            val (arg1, attrVar1) = createArgumentInstance(relation.domains[0], varNameGen)
            val (arg2, attrVar2) = createArgumentInstance(relation.domains[1], varNameGen)
            val (arg3, attrVar3) = createArgumentInstance(relation.domains[2], varNameGen)
            val (arg4, attrVar4) = createArgumentInstance(relation.domains[3], varNameGen)
            val exprBuilder = ExpressionBuilder(varNameGen)
            val expr = builder(exprBuilder, arg1 as T1, arg2 as T2, arg3 as T3, arg4 as T4)
            statements.add(
                RmlAssignStatement(
                    relationName = relation.name,
                    argumentNames = listOf(attrVar1, attrVar2, attrVar3, attrVar4).map(AttributeVar::name),
                    expression = expr,
                    operationType = opType,
                )
            )
        }
    }

    private fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType> makeAssignmentStatement(
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5) -> RmlRelationExpression,
        relation: RmlRelation5<T1, T2, T3, T4, T5>,
        opType: RmlAssignStatement.OperationType
    ) {
        run {
            val (arg1, attrVar1) = createArgumentInstance(relation.domains[0], varNameGen)
            val (arg2, attrVar2) = createArgumentInstance(relation.domains[1], varNameGen)
            val (arg3, attrVar3) = createArgumentInstance(relation.domains[2], varNameGen)
            val (arg4, attrVar4) = createArgumentInstance(relation.domains[3], varNameGen)
            val (arg5, attrVar5) = createArgumentInstance(relation.domains[4], varNameGen)
            val exprBuilder = ExpressionBuilder(varNameGen)
            val expr = builder(exprBuilder, arg1 as T1, arg2 as T2, arg3 as T3, arg4 as T4, arg5 as T5)
            statements.add(
                RmlAssignStatement(
                    relationName = relation.name,
                    argumentNames = listOf(attrVar1, attrVar2, attrVar3, attrVar4, attrVar5).map(AttributeVar::name),
                    expression = expr,
                    operationType = opType,
                )
            )
        }
    }

    private fun <T1 : RmlDomainType, T2 : RmlDomainType, T3 : RmlDomainType, T4 : RmlDomainType, T5 : RmlDomainType, T6 : RmlDomainType> makeAssignmentStatement(
        builder: ExpressionBuilder.(T1, T2, T3, T4, T5, T6) -> RmlRelationExpression,
        relation: RmlRelation6<T1, T2, T3, T4, T5, T6>,
        opType: RmlAssignStatement.OperationType
    ) {
        // Maps every domain in order instead of unpacking them one by one; args[i] holds the
        // instance and AttributeVar pair for domains[i]. The casts read indexes 0 to 5, so the
        // relation has to supply at least six domains or indexing fails.
        val args = relation.domains.map { createArgumentInstance(it, varNameGen) }
        val expr = builder(ExpressionBuilder(varNameGen), args[0].first as T1, args[1].first as T2, args[2].first as T3,
                           args[3].first as T4, args[4].first as T5, args[5].first as T6)
        statements.add(
            RmlAssignStatement(
                relationName = relation.name,
                argumentNames = args.map { it.second.name },
                expression = expr,
                operationType = opType,
            )
        )
    }


    // incrementalize
    fun incrementalize(
        vararg relation: RmlRelation,
        builder: IncrementalizeBuilder.() -> Unit,
    ) {
        // Copies the vararg array into a list for the IncrementalizeBuilder, runs the
        // configuration lambda with that builder as receiver, and only afterwards appends the one
        // statement it builds. If the lambda throws, this block is left unchanged.
        val incrementalizeBuilder = IncrementalizeBuilder(relation.toList())
        with(incrementalizeBuilder) { builder() }
        statements.add(incrementalizeBuilder.buildIncrementalizeStatement())
    }

    /**
     * Forwards one relation to the vararg version; builder is passed by name because it follows
     * the vararg parameter.
     */
    fun incrementalize(relation: RmlRelation, builder: IncrementalizeBuilder.() -> Unit) = incrementalize(*arrayOf(relation), builder = builder)

    /**
     * Two-relation form, forwarded to the vararg version in argument order.
     */
    fun incrementalize(relation1: RmlRelation, relation2: RmlRelation, builder: IncrementalizeBuilder.() -> Unit) =
        incrementalize(*arrayOf(relation1, relation2), builder = builder)

    /**
     * The vararg parameter and an Array parameter both compile to an array on the JVM, so this
     * overload needs a different JVM name to avoid a signature clash.
     */
    @JvmName("incrementalizeAll")
    fun incrementalize(relations: Array<out RmlRelation>, builder: IncrementalizeBuilder.() -> Unit) =
        incrementalize(*relations, builder = builder)


    // call: the statements of another block, in place
    fun call(block: RmlStatementBlock) {
        // Appends the other block's statement objects in their existing order; the objects
        // themselves are shared with that block, not rebuilt.
        statements.addAll(block.statements)
    }


    // if
    fun If(
        condition: RmlBooleanExpression,
        builder: StatementBlockBuilder.() -> Unit,
    ): RmlIfStatement {
        // The body is built by a separate builder with its own name generator and statement list,
        // so nested statements go into trueBody, not into this block.
        val statementBuilder = StatementBlockBuilder()
        with(statementBuilder) { builder() }
        val statementBlock = statementBuilder.buildStatementBlock()
        // The if statement is appended only after its body is complete, and it is returned so that
        // Else can be chained onto it, as in If(cond) { ... }.Else { ... }.
        return RmlIfStatement(
            condition = condition,
            trueBody = statementBlock,
        ).also {
            statements.add(it)
        }
    }

    /**
     * A member extension, so it can only be called where a StatementBlockBuilder is in scope as a
     * receiver. It builds the false branch exactly the way If builds the true branch.
     */
    fun RmlIfStatement.Else(builder: StatementBlockBuilder.() -> Unit) {
        val statementBuilder = StatementBlockBuilder()
        with(statementBuilder) { builder() }
        val statementBlock = statementBuilder.buildStatementBlock()
        // Sets falseBody on a statement that If has already appended, so no new statement is
        // added. Calling Else twice on the same statement keeps only the last body.
        falseBody = statementBlock
    }


    // boolean var
    fun assign(v: RmlBooleanVar, value: Boolean) {
        // Only the variable's name and the constant value are recorded; this overload is told
        // apart from the relation assign overloads by its parameter types.
        statements.add(
            RmlBooleanVarAssignStatement(
                booleanVar = v.name,
                value = value,
            )
        )
    }


    // print
    fun print(args: List<RmlPrintStatement.PrintArgument>) {
        // Every print and println overload ends here, so each call appends exactly one
        // RmlPrintStatement.
        statements.add(RmlPrintStatement(args))
    }

    fun print(str: String) {
        // A bare string becomes a single StringArgument.
        print(listOf(RmlPrintStatement.PrintArgument.StringArgument(str)))
    }

    fun print(relation: RmlRelation) {
        // Only the relation's name is stored in the print argument.
        print(listOf(RmlPrintStatement.PrintArgument.RelationArgument(relation.name)))
    }

    fun println(str: String) {
        // The newline is a separate string argument, so println("a") produces one statement with
        // two arguments, "a" and "\n".
        print(listOf(RmlPrintStatement.PrintArgument.StringArgument(str), RmlPrintStatement.PrintArgument.StringArgument("\n")))
    }

    fun println(relation: RmlRelation) {
        // Combines the relation and a newline string with the .. operator available in this scope
        // and passes the result to print, giving one statement.
        print(relation..("\n"))
    }

    fun println(args: List<RmlPrintStatement.PrintArgument>) {
        // Same pattern for an argument list: the newline string is joined on with .. before the
        // single print call.
        print(args..("\n"))
    }

    fun buildStatementBlock(): RmlStatementBlock {
        // Wraps the accumulated statement list; If and Else call this on their nested builders
        // once their lambdas have run.
        return RmlStatementBlock(statements)
    }

}
