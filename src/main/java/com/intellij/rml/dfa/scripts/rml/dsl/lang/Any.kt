package com.intellij.rml.dfa.scripts.rml.dsl.lang

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlAtomicConstExpr
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationExpression

/** Every value of each of [args]. */
fun Any(vararg args: RmlDomainType): RmlRelationExpression = RmlAtomicConstExpr(true, args.map { it.argument })
