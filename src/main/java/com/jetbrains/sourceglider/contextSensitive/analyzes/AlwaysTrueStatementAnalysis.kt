package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation1

val AlwaysTrueStatement = RmlRelation1<O>("AlwaysTrueStatement")
val AlwaysFalseStatement = RmlRelation1<O>("AlwaysFalseStatement")
val AlwaysTrueWhenReachedStatement = RmlRelation1<O>("AlwaysTrueWhenReachedStatement")
val AlwaysFalseWhenReachedStatement = RmlRelation1<O>("AlwaysFalseWhenReachedStatement")
