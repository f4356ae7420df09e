// Stand-in for the IDE platform's LookupElementBuilder: an element made of its object, lookup string and presentation; each
// with... makes a changed copy.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import javax.swing.Icon

/**
 * Builders compare by identity here, since no equals or hashCode is overridden, unlike the
 * platform's LookupElementBuilder, which compares lookup string, object, insert handler and
 * presentation.
 */
class LookupElementBuilder private constructor(
  private val obj: Any,
  override val lookupString: String,
  private val presentableText: String?,
  private val tailText: String?,
  private val typeText: String?,
  private val icon: Icon?,
  private val bold: Boolean,
  private val strikeout: Boolean,
  private val insertHandler: InsertHandler<LookupElement>?,
) : LookupElement() {
  override val `object`: Any get() = obj

  fun withPresentableText(text: String): LookupElementBuilder = copy(presentableText = text)
  fun withTailText(text: String?): LookupElementBuilder = copy(tailText = text)
  fun withTypeText(text: String?): LookupElementBuilder = copy(typeText = text)
  fun withIcon(icon: Icon?): LookupElementBuilder = copy(icon = icon)
  fun withBoldness(bold: Boolean): LookupElementBuilder = copy(bold = bold)
  fun withStrikeoutness(strikeout: Boolean): LookupElementBuilder = copy(strikeout = strikeout)
  fun withInsertHandler(handler: InsertHandler<LookupElement>?): LookupElementBuilder = copy(insertHandler = handler)

  private fun copy(presentableText: String? = this.presentableText, tailText: String? = this.tailText, typeText: String? = this.typeText,
                   icon: Icon? = this.icon, bold: Boolean = this.bold, strikeout: Boolean = this.strikeout,
                   insertHandler: InsertHandler<LookupElement>? = this.insertHandler) =
    LookupElementBuilder(obj, lookupString, presentableText, tailText, typeText, icon, bold, strikeout, insertHandler)

  override fun renderElement(presentation: LookupElementPresentation) {
    presentation.itemText = presentableText ?: lookupString
    presentation.tailText = tailText
    presentation.typeText = typeText
    presentation.icon = icon
    presentation.isItemTextBold = bold
    presentation.isStrikeout = strikeout
  }

  override fun handleInsert(context: InsertionContext) {
    insertHandler?.handleInsert(context, this)
  }

  companion object {
    @JvmStatic
    fun create(obj: Any, lookupString: String): LookupElementBuilder =
      LookupElementBuilder(obj, lookupString, null, null, null, null, false, false, null)
  }
}
