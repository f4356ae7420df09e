package com.jetbrains.cidr.lang.quickfixes

import com.intellij.codeInspection.SuppressIntentionAction
import com.intellij.openapi.util.TextRange
import com.jetbrains.cidr.lang.daemon.OCSuppressionGroup
import com.jetbrains.cidr.lang.psi.OCFile

/** Suppresses the clang warning reported at [range] in the whole statement around it. */
class OCSuppressClangForStatement(private val file: OCFile, private val range: TextRange, private val group: OCSuppressionGroup) : SuppressIntentionAction() {
  /**
   * The label names the suppression group, with the enclosing statement as its scope.
   */
  override fun getText(): String = "Suppress '${group.name}' for statement"
}
