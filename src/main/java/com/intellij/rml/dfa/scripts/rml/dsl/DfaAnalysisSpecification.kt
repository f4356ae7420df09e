package com.intellij.rml.dfa.scripts.rml.dsl

import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlProgram
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlRelationDeclaration
import com.intellij.rml.dfa.scripts.rml.dsl.ast.RmlStatementBlock

/**
 * An analysis written in the RML DSL: the relations it reads ([input]), computes ([output], [summary] for the callers of the
 * analysed function) and uses in between ([temp]), and the [program] computing them.
 */
abstract class DfaAnalysisSpecification {
  open val name: String get() = javaClass.simpleName

  open val input: List<RmlRelationDeclaration> get() = emptyList()

  open val output: List<RmlRelationDeclaration> get() = emptyList()

  open val summary: List<RmlRelationDeclaration> get() = emptyList()

  open val temp: List<RmlRelationDeclaration> get() = emptyList()

  open val program: RmlStatementBlock get() = RmlStatementBlock(emptyList())

  /** The analysis as the translator takes it; summary relations are computed like outputs. */
  fun buildRmlProgram(): RmlProgram {
    // Each relation ends up in only one list, without duplicates: input over output and summary,
    // and those over temp. The options list is always empty.
    val inputs = input.distinct()
    val outputs = (output + summary).distinct().filter { it !in inputs }
    return RmlProgram(inputs, outputs, temp.distinct().filter { it !in inputs && it !in outputs }, emptyList(), program)
  }
}
