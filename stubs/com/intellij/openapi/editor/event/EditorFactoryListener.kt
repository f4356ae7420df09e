// Stand-in for the IDE platform's EditorFactoryListener.
package com.intellij.openapi.editor.event

interface EditorFactoryListener {
  fun editorCreated(event: EditorFactoryEvent) {}
  fun editorReleased(event: EditorFactoryEvent) {}
}
