/*
 * Provides one application-wide service holding the ordered list of C/C++ data-flow analysis
 * specifications, and a registry-backed time limit for quick documentation. Callers reach it
 * through getInstance. The list is built once, when the service is constructed. Reordering it is
 * not a free change: an analysis placed before one whose outputs it reads would find those
 * relations not yet computed.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.rml.dfa.scripts.rml.dsl.DfaAnalysisSpecification
import com.jetbrains.cidr.lang.dfa.analyzes.AlwaysTrueStatementAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.ArrayIndexOutOfBoundsAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.CppInitialAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.CppMayPointsToAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.CppPreludeAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.CppVarLeakAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.DanglingPointersAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.DereferenceAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.EndlessLoopAndUnreachableNodesAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.EscapeAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.InfiniteRecursionAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.IntermediateAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.LoopConditionsAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.MemoryLeakAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.MustPointsToAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.ParametersSubstitutorAnalysis
import com.jetbrains.cidr.lang.dfa.analyzes.UnusedAnalysis

/** The C/C++ data-flow analyses the plug-in runs. */
class OCSourceGliderService {
  /** The analyses, each after those whose outputs it reads. */
  val description: List<DfaAnalysisSpecification> = listOf(
    CppInitialAnalysis(), CppPreludeAnalysis(), InfiniteRecursionAnalysis(), CppVarLeakAnalysis(), MustPointsToAnalysis(),
    CppMayPointsToAnalysis(), EndlessLoopAndUnreachableNodesAnalysis(), UnusedAnalysis(), EscapeAnalysis(), DanglingPointersAnalysis(),
    MemoryLeakAnalysis(), IntermediateAnalysis(), DereferenceAnalysis(), ParametersSubstitutorAnalysis(), ArrayIndexOutOfBoundsAnalysis(),
    AlwaysTrueStatementAnalysis(), LoopConditionsAnalysis())

  companion object {
    // The service is held by the application, not a project, so every project shares one instance
    // and one analysis list.
    @JvmStatic
    fun getInstance(): OCSourceGliderService = ApplicationManager.getApplication().getService(OCSourceGliderService::class.java)

    /** How long the quick documentation may analyse a file's values, in ms. */
    @JvmStatic
    fun getDfaQuickDocTimeoutMs(): Long = Registry.intValue("cidr.dfa.quickdoc.timeout.ms", 3000).toLong()
  }
}
