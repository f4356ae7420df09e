// Stand-in for the IDE platform's EditorEventMulticasterEx: the multicaster that also tells of editors' focus changes.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.Disposable

interface EditorEventMulticasterEx {
  fun addFocusChangeListener(listener: FocusChangeListener, parentDisposable: Disposable)
}
