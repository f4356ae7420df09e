// Stand-in for the IDE platform's TemplateImpl: a live template: key, text, group, description, variables, and whether its
// text is reformatted once inserted.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.Template

open class TemplateImpl(override val key: String, override val string: String, val groupName: String) : Template() {
  var description: String? = null
  var isToReformat: Boolean = false
  val variables: MutableList<Variable> = ArrayList()

  fun addVariable(name: String, defaultValueExpression: Expression?, isAlwaysStopAt: Boolean) {
    variables.add(Variable(name, null, defaultValueExpression, isAlwaysStopAt, false))
  }

  /** The text with each variable replaced by its default value and the end marker removed. */
  fun expand(): String {
    var text = string
    for (variable in variables) text = text.replace("$" + variable.name + "$", variable.defaultValueExpression?.calculateResult() ?: "")
    return text.replace("\$END\$", "").replace(Regex("\\$([A-Za-z_][A-Za-z0-9_]*)\\$"), "$1")
  }
}
