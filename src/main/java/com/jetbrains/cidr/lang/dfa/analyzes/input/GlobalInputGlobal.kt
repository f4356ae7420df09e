/*
 * Declares a fixed set of named input relations as properties of a single RelationSet object. Each
 * one is either unary (RmlRelation1) or binary (RmlRelation2) over the imported domain types.
 * Because the holder is a Kotlin object, every relation is created once, on first access to the
 * object, in declaration order. No logic beyond creating the relations is present here.
 */
package com.jetbrains.cidr.lang.dfa.analyzes.input

import com.intellij.rml.dfa.analyzes.input.C
import com.intellij.rml.dfa.analyzes.input.F
import com.intellij.rml.dfa.analyzes.input.M
import com.intellij.rml.dfa.analyzes.input.N
import com.intellij.rml.dfa.analyzes.input.R
import com.intellij.rml.dfa.analyzes.input.T
import com.intellij.rml.dfa.analyzes.input.V
import com.intellij.rml.dfa.rml.dsl.lang.RelationSet
import com.intellij.rml.dfa.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.rml.dsl.lang.RmlRelation2

// Each relation is created through the RelationSet helpers so that it is registered in this set.
object GlobalInputGlobal : RelationSet() {

    /**
     * Binary relation from V to T. Each string name passed to a create helper in this object
     * equals its property name, so a rename has to change both.
     */
    val GlobalVarTypeCpp: RmlRelation2<V, T> = createRelation2<V, T>("GlobalVarTypeCpp")

    val PrivateGlobalVarRaw: RmlRelation1<V> = createRelation1<V>("PrivateGlobalVarRaw")

    val FunctionPointerUse: RmlRelation1<M> = createRelation1<M>("FunctionPointerUse")

    /**
     * Both columns use M, so this relation pairs two values of the same domain.
     */
    val CallGraph: RmlRelation2<M, M> = createRelation2<M, M>("CallGraph")

    val Union: RmlRelation1<R> = createRelation1<R>("Union")

    val FieldTypeCpp: RmlRelation2<F, T> = createRelation2<F, T>("FieldTypeCpp")

    val ClassWithOutsideFunctions: RmlRelation1<R> = createRelation1<R>("ClassWithOutsideFunctions")

    val PrivateField: RmlRelation1<F> = createRelation1<F>("PrivateField")

    val ConstField: RmlRelation1<F> = createRelation1<F>("ConstField")

    /**
     * This is the only relation here with a C column.
     */
    val FieldInitializer: RmlRelation2<F, C> = createRelation2<F, C>("FieldInitializer")

    val FieldDefaultInit: RmlRelation1<F> = createRelation1<F>("FieldDefaultInit")

    val VirtualMethod: RmlRelation1<M> = createRelation1<M>("VirtualMethod")

    val Destructor: RmlRelation1<M> = createRelation1<M>("Destructor")

    val FunctionReturnTypeCpp: RmlRelation2<M, T> = createRelation2<M, T>("FunctionReturnTypeCpp")

    val VoidFunction: RmlRelation1<M> = createRelation1<M>("VoidFunction")

    val ImplicitFunction: RmlRelation1<M> = createRelation1<M>("ImplicitFunction")

    val FunctionRedeclaration: RmlRelation2<M, M> = createRelation2<M, M>("FunctionRedeclaration")

    val PrivateFunctionRaw: RmlRelation1<M> = createRelation1<M>("PrivateFunctionRaw")

    /**
     * This is the only relation here whose second column is N.
     */
    val ThisParameter: RmlRelation2<M, N> = createRelation2<M, N>("ThisParameter")

    val ConstType: RmlRelation1<T> = createRelation1<T>("ConstType")

    val VolatileType: RmlRelation1<T> = createRelation1<T>("VolatileType")

    val ArrayType: RmlRelation1<T> = createRelation1<T>("ArrayType")

    val PointerType: RmlRelation1<T> = createRelation1<T>("PointerType")

    val ReferenceType: RmlRelation1<T> = createRelation1<T>("ReferenceType")

    val ComplexType: RmlRelation1<T> = createRelation1<T>("ComplexType")

    val UnsignedIntType: RmlRelation1<T> = createRelation1<T>("UnsignedIntType")

    /**
     * This is the only relation here that joins T and R in one tuple.
     */
    val RecordType: RmlRelation2<T, R> = createRelation2<T, R>("RecordType")

}
