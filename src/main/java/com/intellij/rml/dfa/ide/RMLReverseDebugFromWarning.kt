package com.intellij.rml.dfa.ide

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.DFATuple

/** Developers' mode: the fix on a warning that debugs backwards how the analyses derived its [tuple], in the functions containing it. */
abstract class RMLReverseDebugFromWarning(val tuple: DFATuple) : IntentionAction {
  /**
   * The label is the tuple's own text form.
   */
  override fun getText(): String = "Reverse debug from $tuple"

  /** Whether the warning lies in [function]. */
  abstract fun isContainingFunction(function: Attribute): Boolean
}
