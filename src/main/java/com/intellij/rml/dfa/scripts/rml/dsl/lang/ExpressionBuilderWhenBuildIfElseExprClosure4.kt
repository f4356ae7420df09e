package com.intellij.rml.dfa.scripts.rml.dsl.lang

// The else branch of a When branch with a relation condition: the same as for a boolean one.
internal typealias ExpressionBuilderWhenBuildIfElseExprClosure4 = ExpressionBuilderWhenBuildIfElseExprClosure2
