// Stand-in for the IDE platform's ScrollingModel: scrolls an editor and tells when its visible area changes.
package com.intellij.openapi.editor

import com.intellij.openapi.editor.event.VisibleAreaListener

interface ScrollingModel {
  fun scrollToCaret(scrollType: ScrollType)

  fun addVisibleAreaListener(listener: VisibleAreaListener)
}
