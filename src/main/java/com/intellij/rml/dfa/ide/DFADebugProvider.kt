package com.intellij.rml.dfa.ide

import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.rml.dfa.RMLInstancesFactory
import com.intellij.rml.dfa.domains.DomainTypeManager
import com.intellij.rml.dfa.scripts.rml.dsl.lang.RmlRelation

/**
 * The engine's debugging switches in the IDE: logging of the evaluation and the developers' mode (summaries printed, reverse debugging).
 * A language registers its provider (`<extensions defaultExtensionNs="com.intellij.rml.dfa"><debugProvider .../>`): the language and
 * file extension of its sources, its domain types, the output relations it shows and the generator of its control-flow graphs.
 */
interface DFADebugProvider {
  /**
   * Both switches read the registry on every access, so a change applies without recreating the
   * provider.
   */
  val logEnabled: Boolean get() = Registry.`is`("rml.dfa.log", false)

  val devMode: Boolean get() = Registry.`is`("rml.dfa.dev.mode", false)

  val language: Language? get() = null

  val fileExtension: String get() = ""

  val domainTypeManager: DomainTypeManager get() = RMLInstancesFactory.domainTypeManager

  val outputRelations: List<RmlRelation> get() = emptyList()

  fun getCFGGenerator(project: Project): DFACfgGenerator? = null

  companion object {
    val LOG: Logger = Logger.getInstance(DFADebugProvider::class.java)

    private val EP_NAME = ExtensionPointName<DFADebugProvider>("com.intellij.rml.dfa.debugProvider")

    private val instance = object : DFADebugProvider {}

    /**
     * Only the first registered provider is used. With none, the default gives the registry
     * switches, no language, no output relations and no graph generator.
     */
    fun getInstance(): DFADebugProvider = EP_NAME.extensionList.firstOrNull() ?: instance
  }
}
