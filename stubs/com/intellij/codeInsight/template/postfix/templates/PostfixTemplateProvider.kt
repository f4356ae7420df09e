// Stand-in for the IDE platform's PostfixTemplateProvider: gives a language's postfix templates.
package com.intellij.codeInsight.template.postfix.templates

interface PostfixTemplateProvider {
  fun getTemplates(): Set<PostfixTemplate>
}
