package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.V
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4

val VarMustPointsTo = RmlRelation2<V, C>("VarMustPointsTo")

val VarMustPointsToOrNull = RmlRelation2<V, C>("VarMustPointsToOrNull")

val FieldMustPointsTo = RmlRelation3<C, F, C>("FieldMustPointsTo")

val InputMustPointsTo = RmlRelation4<M, O, C, C>("InputMustPointsTo")

val VarMayPointsTo = RmlRelation2<V, C>("VarMayPointsTo")

val FieldMayPointsTo = RmlRelation3<C, F, C>("FieldMayPointsTo")

val InputMayPointsTo = RmlRelation4<M, O, C, C>("InputMayPointsTo")

val InputHeapPT = RmlRelation4<M, C, F, C>("InputHeapPT")

val VarValueUnknown = RmlRelation1<V>("VarValueUnknown")

val InputValueUnknown = RmlRelation3<M, O, C>("InputValueUnknown")

val InvalidatedRecords = RmlRelation1<C>("InvalidatedRecords")

val HeapPTStart = RmlRelation3<C, F, C>("HeapPTStart")

val CurrentInputHeapPT = RmlRelation3<C, F, C>("CurrentInputHeapPT")
