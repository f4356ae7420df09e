// Stand-in for the IDE platform's UiNotifyConnector: tells an Activatable when its component is shown on screen and hidden.
package com.intellij.util.ui.update

import java.awt.Component
import java.awt.event.HierarchyEvent

object UiNotifyConnector {
  @JvmStatic
  fun installOn(component: Component, target: Activatable) {
    // A component already showing when installed is not reported until shown again, unlike the
    // platform's, which calls showNotify at once.
    component.addHierarchyListener { e ->
      if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) {
        if (component.isShowing) target.showNotify() else target.hideNotify()
      }
    }
  }
}
