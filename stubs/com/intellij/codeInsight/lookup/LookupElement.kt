// Stand-in for the IDE platform's LookupElement: an item of the completion list: the string it inserts, the object it stands for,
// how it shows and what its insertion does.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.util.ClassConditionKey

abstract class LookupElement {
  abstract val lookupString: String

  open val allLookupStrings: Set<String> get() = setOf(lookupString)

  open val `object`: Any get() = this

  open fun renderElement(presentation: LookupElementPresentation) {
    presentation.itemText = lookupString
  }

  open fun handleInsert(context: InsertionContext) {
  }

  open fun <T> `as`(key: ClassConditionKey<T>): T? = if (key.isInstance(this)) key.cast(this) else null

  override fun toString(): String = lookupString
}
