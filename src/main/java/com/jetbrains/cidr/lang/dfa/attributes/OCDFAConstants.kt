package com.jetbrains.cidr.lang.dfa.attributes

import com.intellij.rml.dfa.api.rml.input.M
import com.intellij.rml.dfa.scripts.rml.dsl.lang.ExpressionBuilder

/**
 * Constant referring to the current function
 */
val ExpressionBuilder.curFunction: M
    get() = const<M>("\$cur_function")

/**
 * Builds summary input names, e.g. placeholder(2) gives "placeholder$2".
 */
object OCDFAConstants {
  /** The value standing for the function's input number [i] in its summary. */
  fun placeholder(i: Int): String = "placeholder$" + i
}
