package com.jetbrains.cidr.lang.inspections.dfa

import com.intellij.openapi.util.registry.Registry
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.inspections.OCDFAInspection

/** How the data-flow analysis is set up for a file: on with the DFA inspection, and clangd's limits. */
object OCDFAInspectionConfigUtil {
  /**
   * On exactly when the current inspection profile enables the DFA inspection, which is looked up
   * by its class's simple name.
   */
  @JvmStatic
  fun isClangdDFAEnabled(file: PsiFile): Boolean =
    InspectionProfileManager.getInstance(file.getProject()).currentProfile.isToolEnabled(OCDFAInspection::class.java.simpleName)

  /** Whether clangd analyses the functions of the headers the file includes too. */
  @JvmStatic
  fun isInspectHeaderFunctionsMode(file: PsiFile): Boolean = Registry.`is`("cidr.dfa.inspect.header.functions", false)

  /** The most statements of a function clangd gives the analysis tuples for. */
  @JvmStatic
  fun getStatementsCntLimit(file: PsiFile): Int = Registry.intValue("cidr.dfa.statements.limit", 5000)
}
