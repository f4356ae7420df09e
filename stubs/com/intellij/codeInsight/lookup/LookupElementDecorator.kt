// Stand-in for the IDE platform's LookupElementDecorator: an element that shows and inserts as its delegate does.
package com.intellij.codeInsight.lookup

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.util.ClassConditionKey

abstract class LookupElementDecorator<T : LookupElement>(val delegate: T) : LookupElement() {
  override val lookupString: String get() = delegate.lookupString
  override val allLookupStrings: Set<String> get() = delegate.allLookupStrings
  override val `object`: Any get() = delegate.`object`

  override fun renderElement(presentation: LookupElementPresentation) = delegate.renderElement(presentation)

  override fun handleInsert(context: InsertionContext) = delegate.handleInsert(context)

  override fun <K> `as`(key: ClassConditionKey<K>): K? = super.`as`(key) ?: delegate.`as`(key)
}
