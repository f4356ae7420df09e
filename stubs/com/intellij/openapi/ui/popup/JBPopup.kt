// Stand-in for the IDE platform's JBPopup: a component shown in a window at a point until closed.
package com.intellij.openapi.ui.popup

import com.intellij.ui.awt.RelativePoint
import javax.swing.JComponent
import javax.swing.JWindow

open class JBPopup(val content: JComponent) {
  private var window: JWindow? = null

  fun show(point: RelativePoint) {
    if (java.awt.GraphicsEnvironment.isHeadless()) return
    window = JWindow().apply {
      contentPane.add(content)
      pack()
      location = point.screenPoint
      isVisible = true
    }
  }

  fun cancel() {
    window?.dispose()
    window = null
  }
}
