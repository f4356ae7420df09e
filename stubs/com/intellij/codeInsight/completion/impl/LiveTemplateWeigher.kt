// Stand-in for the IDE platform's LiveTemplateWeigher: live templates go first.
package com.intellij.codeInsight.completion.impl

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementWeigher
import com.intellij.codeInsight.template.impl.LiveTemplateLookupElementImpl

class LiveTemplateWeigher : LookupElementWeigher("templates") {
  override fun weigh(element: LookupElement): Comparable<*> = element !is LiveTemplateLookupElementImpl
}
