package com.intellij.rml.dfa.ide

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.registry.Registry

/** The engine's debugging switches in the IDE: logging of the evaluation and the developers' mode (summaries printed, reverse debugging). */
interface DFADebugProvider {
  val logEnabled: Boolean get() = Registry.`is`("rml.dfa.log", false)

  val devMode: Boolean get() = Registry.`is`("rml.dfa.dev.mode", false)

  companion object {
    val LOG: Logger = Logger.getInstance(DFADebugProvider::class.java)

    private val instance = object : DFADebugProvider {}

    fun getInstance(): DFADebugProvider = instance
  }
}
