/*
 * Registers 36 relations on the DeclarationBuilder it receives, each added with the builder's
 * unary plus. They cover loads and stores, fields and field initializers, constructors, memory
 * allocation and release, must and may points-to sets, heap points-to sets and record and array
 * creation. Names are taken from GlobalInput and GlobalInputGlobal, or used unqualified. Each line
 * is a separate run call on the same builder, so any line can be moved or removed without touching
 * the others. A relation must appear here before an expression that uses it can rely on it being
 * declared.
 */
package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.scripts.rml.dsl.lang.DeclarationBuilder
import com.jetbrains.cidr.lang.dfa.input.GlobalInput
import com.jetbrains.cidr.lang.dfa.input.GlobalInputGlobal

internal object FieldsAnalysisInputClosure2 : (DeclarationBuilder) -> Unit {
    override fun invoke(declaration: DeclarationBuilder) {
        // Inside run the builder is the receiver, so the unary plus is resolved against it.
        // Unqualified names such as store or copyFields resolve as builder members or as
        // declarations visible in this package, not through the GlobalInput objects.
        declaration.run { +GlobalInput.load }
        declaration.run { +store }
        declaration.run { +GlobalInput.storeVar }
        declaration.run { +GlobalInput.storeConst }
        declaration.run { +GlobalInput.storeExpr }
        declaration.run { +copyFields }
        declaration.run { +GlobalInputGlobal.field }
        declaration.run { +GlobalInputGlobal.fieldInitializer }
        declaration.run { +GlobalInput.fieldRead }
        declaration.run { +GlobalInputGlobal.nonInitializedField }
        declaration.run { +GlobalInput.memoryRelease }
        declaration.run { +GlobalInputGlobal.constructor }
        declaration.run { +GlobalInputGlobal.arrayLengthField }
        declaration.run { +GlobalInputGlobal.memoryDeletedField }
        declaration.run { +uncontrolledFieldStmt }
        declaration.run { +unresolvedCallTransitive }
        declaration.run { +GlobalInput.tempVariable }
        // These points-to relations come in input and variable forms, with separate must,
        // must-or-null and may variants; all of them are added unqualified.
        declaration.run { +inputMustPointsTo }
        declaration.run { +varMustPointsTo }
        declaration.run { +varMustPointsToOrNull }
        declaration.run { +inputMayPointsTo }
        declaration.run { +varMayPointsTo }
        // Heap points-to relations follow: the input set, the current input set, the start set and
        // the related constant-field and invalidation relations.
        declaration.run { +inputHeapPT }
        declaration.run { +currentInputHeapPT }
        declaration.run { +constFieldValue }
        declaration.run { +invalidatedRecords }
        declaration.run { +heapPTStart }
        declaration.run { +GlobalInputGlobal.notInitializedConstant }
        declaration.run { +GlobalInput.callFieldArgumentByReference }
        declaration.run { +GlobalInput.newRecordInstanceCreation }
        declaration.run { +GlobalInput.newArrayVarLengthExpr }
        declaration.run { +GlobalInput.newArrayConstLengthExpr }
        declaration.run { +GlobalInput.memoryAllocation }
        declaration.run { +GlobalInput.mallocCall }
        declaration.run { +subtypeTC }
        declaration.run { +GlobalInputGlobal.union }
    }
}
