// Stand-in for the IDE platform's FocusChangeListener: told when an editor gains or loses focus.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor

interface FocusChangeListener {
  fun focusGained(editor: Editor) {}

  fun focusLost(editor: Editor) {}
}
