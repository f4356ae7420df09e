// Stand-in for the IDE platform's CaretListener.
package com.intellij.openapi.editor.event

interface CaretListener {
  fun caretPositionChanged(event: CaretEvent) {}
}
