// Stand-in for the IDE platform's CaretModel: the caret's offset in the document.
package com.intellij.openapi.editor

interface CaretModel {
  val offset: Int

  fun moveToOffset(offset: Int)
}
