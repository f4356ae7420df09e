/*
 * Supplies the C++ settings the DFA debug tooling needs: the OC language, a cpp file extension,
 * the shared domain type manager, the output relations from DFATuplesResult, and a CFG generator
 * for each project.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.domains.DomainTypeManager
import com.intellij.rml.dfa.ide.DFADebugProvider
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation
import com.jetbrains.cidr.lang.OCLanguage
import com.jetbrains.cidr.lang.dfa.attributes.DFATuplesResult
import com.jetbrains.cidr.lang.dfa.devtools.CppDFACfgGenerator
import com.jetbrains.cidr.lang.dfa.input.Domains

class CppDFADebugProvider : DFADebugProvider {
  override val language: OCLanguage = OCLanguage.getInstance()

  override val fileExtension: String = "cpp"

  override val domainTypeManager: DomainTypeManager = Domains.domainTypeManager

  override val outputRelations: List<RmlRelation> = DFATuplesResult.outputRelations

  /**
   * Each call returns a new generator bound to the given project.
   */
  override fun getCFGGenerator(project: Project): CppDFACfgGenerator {
    return CppDFACfgGenerator(project)
  }
}
