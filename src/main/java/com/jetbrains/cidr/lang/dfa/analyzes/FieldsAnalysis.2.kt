package com.jetbrains.cidr.lang.dfa.analyzes

import com.intellij.rml.dfa.api.rml.input.C
import com.intellij.rml.dfa.api.rml.input.F
import com.intellij.rml.dfa.api.rml.input.K
import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.api.rml.input.O
import com.intellij.rml.dfa.api.rml.input.R
import com.intellij.rml.dfa.api.rml.input.S
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

val IncomingHeapPT = RmlRelation5<S, K, C, F, C>(
  "IncomingHeapPT"
)
val IncomingHeapPTCumulative = RmlRelation5<S, K, C, F, C>(
  "IncomingHeapPTCumulative"
)

val OutgoingHeapPT =
  RmlRelation5<S, K, C, F, C>("OutgoingHeapPT")
val ArrayLength =
  RmlRelation3<M, C, C>("ArrayLength")
val ModifiedHeapPT =
  RmlRelation5<M, K, C, F, C>("ModifiedHeapPT")
val FieldValueUsage =
  RmlRelation5<M, K, C, O, F>("FieldValueUsage")
val RecordInstance = RmlRelation2<C, R>("RecordInstance")
val AllMemoryAllocations =
  RmlRelation3<C, O, M>("AllMemoryAllocations")
val AllMallocCalls = RmlRelation1<C>("AllMallocCalls")
