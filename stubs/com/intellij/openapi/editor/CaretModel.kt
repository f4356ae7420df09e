// Stand-in for the IDE platform's CaretModel: the caret's offset in the document; the editor's one caret (there are no others here).
package com.intellij.openapi.editor

interface CaretModel {
  val offset: Int

  fun moveToOffset(offset: Int)

  val primaryCaret: Caret get() = Caret(this)

  val allCarets: List<Caret> get() = listOf(primaryCaret)
}
