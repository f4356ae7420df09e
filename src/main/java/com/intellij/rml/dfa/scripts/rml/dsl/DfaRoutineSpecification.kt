package com.intellij.rml.dfa.scripts.rml.dsl

/** A part of an analysis: its declarations and named program blocks, called from the analysis's own blocks with `call`. */
abstract class DfaRoutineSpecification : DfaAnalysisSpecification()
