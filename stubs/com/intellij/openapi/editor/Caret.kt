// Stand-in for the IDE platform's Caret: the caret of a caret model, at its offset.
package com.intellij.openapi.editor

class Caret(private val model: CaretModel) {
  val offset: Int get() = model.offset

  fun moveToOffset(offset: Int) = model.moveToOffset(offset)
}
