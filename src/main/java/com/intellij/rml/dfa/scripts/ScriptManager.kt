package com.intellij.rml.dfa.scripts

/** The engine's running of analysis scripts: the keys of what a run records in its options. */
object ScriptManager {
  /** The time the scripts of a run took, in ms. */
  const val KEY_SCRIPT_TIME: String = "ScriptTime"
}
