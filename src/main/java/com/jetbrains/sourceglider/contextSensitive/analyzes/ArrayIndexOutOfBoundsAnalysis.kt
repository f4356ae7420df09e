package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.C
import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2

val ArrayIndexOutOfBounds = RmlRelation2<O, C>("ArrayIndexOutOfBounds")
val ArraySomeIndexOutOfBounds = RmlRelation1<O>("ArraySomeIndexOutOfBounds")
