package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2

val InvalidatedPointerUsage: RmlRelation2<O, V> = RmlRelation2("InvalidatedPointerUsage")
val OutOfScopePointerUsage: RmlRelation2<O, V> = RmlRelation2("OutOfScopePointerUsage")
val EscapedObject: RmlRelation1<O> = RmlRelation1("EscapedObject")
