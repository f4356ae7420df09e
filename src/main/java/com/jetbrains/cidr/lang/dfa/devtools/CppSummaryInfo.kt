/*
 * Holds a summary's input variables, conditions and code, and turns placeholder strings back into
 * the input variable text they stand for. A value of the form placeholder$N is parsed to N and
 * looked up in inputVars, while any other string passes through unchanged.
 */
package com.jetbrains.cidr.lang.dfa.devtools

import com.intellij.rml.dfa.summaries.SummaryInfo
import com.intellij.rml.dfa.utils.MetaInfo
import com.jetbrains.cidr.lang.dfa.attributes.OCDFAConstants

class CppSummaryInfo(
  val dependentVarsCnt: Int,
  val inputVars: Map<Int, String>,
  val conditions: Map<Int, Condition>,
  override val code: String
) : SummaryInfo {
  // 12 is the length of the "placeholder$" prefix
  internal fun placeholderNumber(value: String) =
    if (value.startsWith("placeholder$")) value.substring(12).toInt() else null

  /**
   * An unknown number falls back to the original string, but a suffix that is not an integer makes
   * toInt throw.
   */
  internal fun substitutePlaceholders(value: String): String {
    return placeholderNumber(value)?.let(inputVars::get) ?: value
  }

  // A single value is shown as is, a few as an anyOf list, many only by their count
  internal fun substitutePlaceholders(values: List<String>): String {
    return if (values.size == 1) {
      substitutePlaceholders(values.first())
    } else if (values.size < 10) {
      values.joinToString(separator = ", ", prefix = "anyOf { ", postfix = " }", transform = ::substitutePlaceholders)
    } else {
      "anyOf { ${values.size} values... }"
    }
  }

  /**
   * Indexes below dependentVarsCnt are listed as dependent and the rest up to inputVars.size as
   * other inputs. Each index must be a key of inputVars, or the !! throws.
   */
  override fun getFunctionInfo(): List<MetaInfo> {
    return listOf(
      MetaInfo("Dependent vars", (0 until dependentVarsCnt).map { OCDFAConstants.placeholder(it) to inputVars[it]!! }),
      MetaInfo("Other input vars", (dependentVarsCnt until inputVars.size).map { OCDFAConstants.placeholder(it) to inputVars[it]!! }),
      MetaInfo("Conditions", conditions.entries.sortedBy { it.key }.map { (key, cond) -> key.toString() to cond.toString() })
    )
  }
}
