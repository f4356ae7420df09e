// Stand-in for the IDE platform's PostfixTemplate: a template applied after an expression (`expr.name`), by its name.
package com.intellij.codeInsight.template.postfix.templates

open class PostfixTemplate(val presentableName: String) {
  open fun isEnabled(provider: PostfixTemplateProvider): Boolean = true

  override fun toString(): String = presentableName
}
