package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.N
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3

val LeakedConst: RmlRelation1<C> = RmlRelation1("LeakedConst")

val LeakedVar: RmlRelation1<V> = RmlRelation1("LeakedVar")

val MutatedDependentVar: RmlRelation2<S, N> = RmlRelation2("MutatedDependentVar")

val UncontrolledFieldStmt: RmlRelation3<S, V, F> = RmlRelation3("UncontrolledFieldStmt")

val UncontrolledGlobal: RmlRelation2<M, V> = RmlRelation2("UncontrolledGlobal")

val PrivateFieldPT: RmlRelation2<F, C> = RmlRelation2("PrivateFieldPT")
