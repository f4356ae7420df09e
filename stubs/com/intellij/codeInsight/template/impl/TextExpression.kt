// Stand-in for the IDE platform's TextExpression: a fixed text value.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression

class TextExpression(private val text: String) : Expression() {
  override fun calculateResult(): String = text
}
