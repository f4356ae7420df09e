// Stand-in for the IDE platform's PositionTracker: finds where to show something over a component.
package com.intellij.util.ui

import com.intellij.ui.awt.RelativePoint
import java.awt.Component

abstract class PositionTracker<T>(val component: Component) {
  abstract fun recalculateLocation(`object`: T): RelativePoint
}
