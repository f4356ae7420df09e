// Stand-in for the IDE platform's LanguagePostfixTemplate: the postfix template providers registered for languages
// (`com.intellij.codeInsight.template.postfixTemplateProvider` extensions).
package com.intellij.codeInsight.template.postfix.templates

import com.intellij.lang.LanguageExtension

object LanguagePostfixTemplate {
  @JvmField
  val LANG_EP: LanguageExtension<PostfixTemplateProvider> = LanguageExtension("com.intellij.codeInsight.template.postfixTemplateProvider")
}
