package com.intellij.rml.dfa.relations

/** The current value of a relation while a program is evaluated. */
interface IRelation {
  val numOfTuples: Long
}
