/*
 * Supplies the dataflow analyses as runnable scripts. A fixed list of analysis specifications is
 * created once per loader, and each call to loadScripts turns every specification into an
 * RMLScriptDSL bound to the given provider.
 */
package com.jetbrains.cidr.lang.dfa

import com.jetbrains.sourceglider.ManagerInstancesProvider
import com.jetbrains.sourceglider.contextSensitive.analyzes.AliasAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.AlwaysTrueStatementAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.ArrayIndexOutOfBoundsAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.DanglingPointersAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.EndlessLoopAndUnreachableNodesAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.EscapeAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.InfiniteRecursionAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.LoopConditionsAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.MayPointsToAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.PreludeAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.ReadValueAnalysis
import com.jetbrains.sourceglider.contextSensitive.analyzes.UnusedAnalysis
import com.jetbrains.sourceglider.scripts.Script
import com.jetbrains.sourceglider.scripts.rml.RMLScriptDSL
import com.jetbrains.sourceglider.scripts.rml.dsl.DfaAnalysisSpecification

class RmlDslScriptLoader : RmlScriptLoader {
  /**
   * The order of this list is the order of the returned scripts, and each specification instance
   * is reused across loadScripts calls.
   */
  private val scripts: List<DfaAnalysisSpecification> = listOf(
    AlwaysTrueStatementAnalysis(),
    MayPointsToAnalysis(),
    AliasAnalysis(),
    EndlessLoopAndUnreachableNodesAnalysis(),
    LoopConditionsAnalysis(),
    InfiniteRecursionAnalysis(),
    EscapeAnalysis(),
    DanglingPointersAnalysis(),
    UnusedAnalysis(),
    ArrayIndexOutOfBoundsAnalysis(),
    PreludeAnalysis(),
    ReadValueAnalysis()
  )

  /**
   * Calls buildRmlProgram on each specification anew every time, so repeated calls produce
   * separate script objects even for the same provider.
   */
  override fun loadScripts(provider: ManagerInstancesProvider): List<Script> {
    return scripts.map { spec ->
      RMLScriptDSL(spec.name, spec.buildRmlProgram(), provider)
    }
  }
}
