package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.relations.IRelation

/** What an argument of a relation in an RML expression stands for. */
sealed class RelationArgument

/** Any value (`some`). */
class Underscore : RelationArgument()

/** The attribute variable [name]. */
class AttributeVar(val name: String) : RelationArgument()

/** The constant [value]. */
class ConstValue(val value: String) : RelationArgument()

/** The number [function] computes from the current value of the relation [relationName]. */
class CustomFunction(val relationName: String, val function: (IRelation) -> Int) : RelationArgument()
