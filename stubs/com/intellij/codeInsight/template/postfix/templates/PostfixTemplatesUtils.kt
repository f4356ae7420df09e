// Stand-in for the IDE platform's PostfixTemplatesUtils: the templates a provider offers (no user-edited ones here).
package com.intellij.codeInsight.template.postfix.templates

object PostfixTemplatesUtils {
  @JvmStatic
  fun getAvailableTemplates(provider: PostfixTemplateProvider): Set<PostfixTemplate> = provider.getTemplates()
}
