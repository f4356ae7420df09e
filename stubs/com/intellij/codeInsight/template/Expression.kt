// Stand-in for the IDE platform's template Expression: gives a template variable's value.
package com.intellij.codeInsight.template

abstract class Expression {
  abstract fun calculateResult(): String
}
