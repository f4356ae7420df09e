package com.jetbrains.cidr.lang.dfa.input

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation

/** The plug-in's global input relations: no analysis may assign them. */
fun getGlobalInputRelations(): List<RmlRelation> = GlobalInput.relations + GlobalInputGlobal.relations
