// Stand-in for the IDE platform's CaretEvent: an editor's caret moved.
package com.intellij.openapi.editor.event

import com.intellij.openapi.editor.Editor

class CaretEvent(val editor: Editor)
