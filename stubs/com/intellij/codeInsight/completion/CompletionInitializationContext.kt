// Stand-in for the IDE platform's CompletionInitializationContext: the keys of the offsets a completion keeps.
package com.intellij.codeInsight.completion

object CompletionInitializationContext {
  @JvmField
  val START_OFFSET: OffsetKey = OffsetKey.create("startOffset")
}
