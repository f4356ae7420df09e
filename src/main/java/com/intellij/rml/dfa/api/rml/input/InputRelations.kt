package com.intellij.rml.dfa.api.rml.input

import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation2
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation3
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation4
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation5

/** The input relations the library analyses read from every language front end, per function. */
object InputRelations : RelationSet() {
  // the first and the last statement of a function
  val startStmt = RmlRelation2<M, S>("StartStmt")
  /**
   * The last statement of a function, paired with its method the way StartStmt pairs the first.
   */
  val exitStmt = RmlRelation2<M, S>("ExitStmt")

  // statement, pointer variable, dereference expression
  val varDereference = RmlRelation3<S, V, O>("VarDereference")

  // lhs := rhs
  val assignmentFromVar = RmlRelation3<S, V, V>("AssignmentFromVar")
  /**
   * lhs := constant. After the statement, MayPointsToAnalysis gives lhs this constant and drops
   * what it held before, because assigned covers this relation.
   */
  val assignmentFromConstant = RmlRelation3<S, V, C>("AssignmentFromConstant")
  // lhs := an expression the analysis does not evaluate
  val assignmentFromExpression = RmlRelation2<S, V>("AssignmentFromExpression")

  // when the condition evaluates to the boolean, `variable comparison constant` holds
  val comparisonWithConstCondition = RmlRelation5<O, B, V, C, P>("ComparisonWithConstCondition")
  // when the condition evaluates to the boolean, `variable1 comparison variable2` holds
  val comparisonWithVarCondition = RmlRelation5<O, B, V, V, P>("ComparisonWithVarCondition")

  // from statement, to statement, condition, the condition's value for which the jump is taken
  val conditionalJump = RmlRelation4<S, S, O, B>("ConditionalJump")

  // the statement asserts the condition
  val assert = RmlRelation2<S, O>("Assert")
}
