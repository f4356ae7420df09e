package com.jetbrains.sourceglider.contextSensitive.analyzes

import com.jetbrains.sourceglider.contextSensitive.input.O
import com.jetbrains.sourceglider.contextSensitive.input.V
import com.jetbrains.sourceglider.scripts.rml.dsl.lang.RmlRelation2

val LoopConditionNotUpdated: RmlRelation2<O, V> = RmlRelation2<O, V>("LoopConditionNotUpdated")
