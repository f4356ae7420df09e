// Stand-in for the IDE platform's ProblemDescriptionsProcessor: takes the problems a global inspection reports.
package com.intellij.codeInspection

fun interface ProblemDescriptionsProcessor {
  fun addProblemElement(refEntity: Any?, vararg descriptions: ProblemDescriptor)
}
