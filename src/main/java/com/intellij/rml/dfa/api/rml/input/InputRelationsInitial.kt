package com.intellij.rml.dfa.api.rml.input

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2

/** The global input relations of the library analyses, read once for the whole program. */
object InputRelationsInitial : RelationSet() {
  // `a p1 b` is false exactly when `a p2 b` is true (`<` and `>=`)
  val invertedComparison = RmlRelation2<P, P>("InvertedComparison")
  // `a p1 b` is `b p2 a` (`<` and `>`)
  val flippedComparison = RmlRelation2<P, P>("FlippedComparison")
}
