package com.intellij.rml.dfa.api.rml.input

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation1
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2

/** Input relations of the library analyses that a language computes with its own analyses rather than reads from the front end. */
object InputRelationsExtra : RelationSet() {
  // the statement exposes the variable to changes the analysis does not see (its reference escapes)
  val uncontrolledVarStmt = RmlRelation2<S, V>("UncontrolledVarStmt")
  // the statement gives the variable a value the analysis does not know
  val varInvalidationStmt = RmlRelation2<S, V>("VarInvalidationStmt")
  // a variable whose value is never tracked
  val unsafeVariable = RmlRelation1<V>("UnsafeVariable")
}
