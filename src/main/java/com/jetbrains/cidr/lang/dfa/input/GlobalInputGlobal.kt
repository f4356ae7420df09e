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

object GlobalInputGlobal : RelationSet(InputRelationsInitial) {
  val BoolToInt : RmlRelation2<B, C> = RmlRelation2("BoolToInt")
  val GlobalVar : RmlRelation2<V, T> = RmlRelation2("GlobalVar")
  val PrivateGlobalVar : RmlRelation1<V> = RmlRelation1("PrivateGlobalVar")
  val PrivateFunctionRaw : RmlRelation1<M> = RmlRelation1("PrivateFunctionRaw")
  val FunctionPointerUse : RmlRelation1<M> = RmlRelation1("FunctionPointerUse")
  val CallGraph : RmlRelation2<M, M> = RmlRelation2("CallGraph")
  val GlobalFunction : RmlRelation1<M> = RmlRelation1("GlobalFunction")
  val Subtype : RmlRelation2<R, R> = RmlRelation2("Subtype")
  val Union : RmlRelation1<R> = RmlRelation1("Union")
  val Field : RmlRelation3<F, R, T> = RmlRelation3("Field")
  val ClassWithOutsideFunctions : RmlRelation1<R> = RmlRelation1("ClassWithOutsideFunctions")
  val PrivateField : RmlRelation1<F> = RmlRelation1("PrivateField")
  val ConstField : RmlRelation1<F> = RmlRelation1("ConstField")
  val FieldInitializer : RmlRelation2<F, C> = RmlRelation2("FieldInitializer")
  val FieldDefaultInit : RmlRelation1<F> = RmlRelation1("FieldDefaultInit")
  val NonInitializedField : RmlRelation1<F> = RmlRelation1("NonInitializedField")
  val GlobalInitializer : RmlRelation2<V, C> = RmlRelation2("GlobalInitializer")
  val FunctionRedeclaration : RmlRelation2<M, M> = RmlRelation2("FunctionRedeclaration")
  val ThisVar : RmlRelation1<V> = RmlRelation1("ThisVar")
  val EmptyMethod : RmlRelation1<M> = RmlRelation1("EmptyMethod")
  val RecordMethod : RmlRelation2<M, R> = RmlRelation2("RecordMethod")
  val VirtualMethod : RmlRelation1<M> = RmlRelation1("VirtualMethod")
  val Constructor : RmlRelation1<M> = RmlRelation1("Constructor")
  val Destructor : RmlRelation1<M> = RmlRelation1("Destructor")
  val FunctionReturnType : RmlRelation2<M, T> = RmlRelation2("FunctionReturnType")
  val VoidFunction : RmlRelation1<M> = RmlRelation1("VoidFunction")
  val ImplicitFunction : RmlRelation1<M> = RmlRelation1("ImplicitFunction")
  val Parameter : RmlRelation4<M, N, V, O> = RmlRelation4("Parameter")
  val PlaceholderValue : RmlRelation2<N, C> = RmlRelation2("PlaceholderValue")
  val ArrayLengthField : RmlRelation1<F> = RmlRelation1("ArrayLengthField")
  val MemoryDeletedField : RmlRelation1<F> = RmlRelation1("MemoryDeletedField")
  val ContentsField : RmlRelation1<F> = RmlRelation1("ContentsField")
  val UnknownConstant : RmlRelation1<C> = RmlRelation1("UnknownConstant")
  val NotInitializedConstant : RmlRelation1<C> = RmlRelation1("NotInitializedConstant")
  val AliasingContext : RmlRelation1<N> = RmlRelation1("AliasingContext")
  val ConstType : RmlRelation1<T> = RmlRelation1("ConstType")
  val VolatileType : RmlRelation1<T> = RmlRelation1("VolatileType")
  val ArrayType : RmlRelation1<T> = RmlRelation1("ArrayType")
  val PointerType : RmlRelation1<T> = RmlRelation1("PointerType")
  val ReferenceType : RmlRelation1<T> = RmlRelation1("ReferenceType")
  val ComplexType : RmlRelation1<T> = RmlRelation1("ComplexType")
  val UnsignedIntType : RmlRelation1<T> = RmlRelation1("UnsignedIntType")
  val RecordType : RmlRelation2<T, R> = RmlRelation2("RecordType")
}
