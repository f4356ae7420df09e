// Stand-in for the IDE platform's EditorMouseMotionListener: told of the mouse moving in an editor.
package com.intellij.openapi.editor.event

interface EditorMouseMotionListener {
  fun mouseMoved(e: EditorMouseEvent) {}
}
