// Stand-in for the IDE platform's LiveTemplateLookupElementImpl: completes a live template by its key; chosen, the typed key
// gives way to the template's text and the template runs in the editor.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.template.TemplateManager

open class LiveTemplateLookupElementImpl(val template: TemplateImpl, val sudden: Boolean) : LookupElement() {
  override val lookupString: String get() = template.key

  override fun renderElement(presentation: LookupElementPresentation) {
    presentation.itemText = template.key
    presentation.typeText = template.description
  }

  override fun handleInsert(context: InsertionContext) {
    val text = template.expand()
    context.document.replaceString(context.startOffset, context.startOffset + template.key.length.coerceAtMost(context.document.textLength - context.startOffset), text)
    context.editor.caretModel.moveToOffset(context.startOffset + text.length)
    TemplateManager.getInstance(context.project).startTemplate(context.editor, template)
  }
}
