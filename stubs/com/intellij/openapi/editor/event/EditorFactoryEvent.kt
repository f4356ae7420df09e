// Stand-in for the IDE platform's EditorFactoryEvent: an editor was made or released.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory

class EditorFactoryEvent(val factory: EditorFactory, val editor: Editor)
