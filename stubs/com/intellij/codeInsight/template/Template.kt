// Stand-in for the IDE platform's Template: a live template's text with $variables$.
package com.intellij.codeInsight.template

abstract class Template {
  abstract val key: String
  abstract val string: String
}
