/*
 * Declares one singleton object holding a fixed set of named input relations, built on
 * InputRelationsInitial. Each property pairs a typed relation object with a string name. The
 * relation class, RmlRelation1 through RmlRelation4, sets how many typed columns a row has.
 * Nothing is computed here: the properties are created once, in declaration order, when the object
 * is first accessed.
 */
package com.jetbrains.cidr.lang.dfa.input

import com.intellij.rml.dfa.api.rml.input.B
import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.InputRelationsInitial
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.RelationSet
import com.intellij.rml.dfa.api.rml.input.T
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4

/**
 * InputRelationsInitial is passed to the RelationSet constructor, so what it contributes to this
 * set is decided by RelationSet, not by this object.
 */
object GlobalInputGlobal : RelationSet(InputRelationsInitial) {
  /**
   * Each string name is its property name with the first letter capitalized, e.g. boolToInt
   * becomes "BoolToInt". Renaming one side without the other breaks that pattern, and a repeated
   * string would give two properties the same relation name.
   */
  val boolToInt : RmlRelation2<B, C> = RmlRelation2("BoolToInt")
  val globalVar : RmlRelation2<V, T> = RmlRelation2("GlobalVar")
  val privateGlobalVar : RmlRelation1<V> = RmlRelation1("PrivateGlobalVar")
  val privateFunctionRaw : RmlRelation1<M> = RmlRelation1("PrivateFunctionRaw")
  val functionPointerUse : RmlRelation1<M> = RmlRelation1("FunctionPointerUse")
  /**
   * Both columns have type M, so each row links two values of the same kind; functionRedeclaration
   * has the same shape.
   */
  val callGraph : RmlRelation2<M, M> = RmlRelation2("CallGraph")
  val globalFunction : RmlRelation1<M> = RmlRelation1("GlobalFunction")
  val subtype : RmlRelation2<R, R> = RmlRelation2("Subtype")
  val union : RmlRelation1<R> = RmlRelation1("Union")
  /**
   * The three columns come in the order F, R, T, and code that reads or writes rows must keep that
   * order.
   */
  val field : RmlRelation3<F, R, T> = RmlRelation3("Field")
  val classWithOutsideFunctions : RmlRelation1<R> = RmlRelation1("ClassWithOutsideFunctions")
  val privateField : RmlRelation1<F> = RmlRelation1("PrivateField")
  val constField : RmlRelation1<F> = RmlRelation1("ConstField")
  val fieldInitializer : RmlRelation2<F, C> = RmlRelation2("FieldInitializer")
  val fieldDefaultInit : RmlRelation1<F> = RmlRelation1("FieldDefaultInit")
  val nonInitializedField : RmlRelation1<F> = RmlRelation1("NonInitializedField")
  val globalInitializer : RmlRelation2<V, C> = RmlRelation2("GlobalInitializer")
  val functionRedeclaration : RmlRelation2<M, M> = RmlRelation2("FunctionRedeclaration")
  val thisVar : RmlRelation1<V> = RmlRelation1("ThisVar")
  val emptyMethod : RmlRelation1<M> = RmlRelation1("EmptyMethod")
  val recordMethod : RmlRelation2<M, R> = RmlRelation2("RecordMethod")
  val virtualMethod : RmlRelation1<M> = RmlRelation1("VirtualMethod")
  val constructor : RmlRelation1<M> = RmlRelation1("Constructor")
  val destructor : RmlRelation1<M> = RmlRelation1("Destructor")
  val functionReturnType : RmlRelation2<M, T> = RmlRelation2("FunctionReturnType")
  val voidFunction : RmlRelation1<M> = RmlRelation1("VoidFunction")
  val implicitFunction : RmlRelation1<M> = RmlRelation1("ImplicitFunction")
  /**
   * This is the only four-column relation here, with columns M, N, V, O in that order.
   */
  val parameter : RmlRelation4<M, N, V, O> = RmlRelation4("Parameter")
  val placeholderValue : RmlRelation2<N, C> = RmlRelation2("PlaceholderValue")
  val arrayLengthField : RmlRelation1<F> = RmlRelation1("ArrayLengthField")
  val memoryDeletedField : RmlRelation1<F> = RmlRelation1("MemoryDeletedField")
  val contentsField : RmlRelation1<F> = RmlRelation1("ContentsField")
  /**
   * unknownConstant and notInitializedConstant each take one C column; nothing in these
   * declarations stops a value from appearing in both.
   */
  val unknownConstant : RmlRelation1<C> = RmlRelation1("UnknownConstant")
  val notInitializedConstant : RmlRelation1<C> = RmlRelation1("NotInitializedConstant")
  val aliasingContext : RmlRelation1<N> = RmlRelation1("AliasingContext")
  val constType : RmlRelation1<T> = RmlRelation1("ConstType")
  val volatileType : RmlRelation1<T> = RmlRelation1("VolatileType")
  val arrayType : RmlRelation1<T> = RmlRelation1("ArrayType")
  val pointerType : RmlRelation1<T> = RmlRelation1("PointerType")
  val referenceType : RmlRelation1<T> = RmlRelation1("ReferenceType")
  val complexType : RmlRelation1<T> = RmlRelation1("ComplexType")
  val unsignedIntType : RmlRelation1<T> = RmlRelation1("UnsignedIntType")
  /**
   * Columns are T then R, the reverse of the R-before-T order used in field.
   */
  val recordType : RmlRelation2<T, R> = RmlRelation2("RecordType")
}
