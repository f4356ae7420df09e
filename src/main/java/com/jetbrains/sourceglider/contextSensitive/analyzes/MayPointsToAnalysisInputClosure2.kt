/*
 * Declares the input relations of the may-points-to analysis on the given DeclarationBuilder.
 * Inside the builder's scope it adds a fixed list of relations with unary plus, most of them taken
 * from GlobalInput. It then adds the shared template input declarations to the same builder.
 */
package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.GlobalInput
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.DeclarationBuilder

internal object MayPointsToAnalysisInputClosure2 : (DeclarationBuilder) -> Unit {
    override fun invoke(declaration: DeclarationBuilder) {
        // assignmentFromAlloc, functionStatement, assigned and assignedRecursive are unqualified,
        // so they resolve through the builder receiver or the enclosing package, not through
        // GlobalInput.
        declaration.run {
            +GlobalInput.assignmentFromConstant
            +GlobalInput.assignmentFromExpression
            +assignmentFromAlloc
            +GlobalInput.startStmt
            +GlobalInput.hasErrors
            +GlobalInput.dereferenceExpression
            +GlobalInput.arrayVarIndexExpr
            +GlobalInput.arrayConstIndexExpr
            +GlobalInput.newArrayVarLengthExpr
            +GlobalInput.newArrayConstLengthExpr
            +GlobalInput.deleteExpression
            +GlobalInput.mallocCall
            +GlobalInput.voidFunction
            +GlobalInput.noReturnFunction
            +GlobalInput.loopConditionVar
            +GlobalInput.loopConditionGlobalVar
            +GlobalInput.loopConditionEntryNode
            +GlobalInput.loopNode
            +GlobalInput.loopWithPostCondition
            +GlobalInput.read
            +GlobalInput.allocDispatcher
            +GlobalInput.fieldInitializer
            +GlobalInput.arrayTypeVariable
            +functionStatement
            +assigned
            +assignedRecursive
            +GlobalInput.nonInitializedDeclarator
            +GlobalInput.reversedComparison
            +GlobalInput.writeMemberNotThisReceiver
        }

        // Runs after the explicit list on the same builder, so both sets of inputs end up in one
        // declaration.
        declaration.mayPointsToAnalysisTemplateInput()
    }
}
