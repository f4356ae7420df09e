// Stand-in for the IDE platform's IntentionAction: a fix offered on a problem, by its text.
package com.intellij.codeInsight.intention

interface IntentionAction {
  fun getText(): String

  companion object {
    @JvmField
    val EMPTY_ARRAY: Array<IntentionAction> = emptyArray()
  }
}
