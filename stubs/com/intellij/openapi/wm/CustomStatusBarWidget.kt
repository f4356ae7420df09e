// Stand-in for the IDE platform's CustomStatusBarWidget: a status-bar widget that is its own Swing component.
package com.intellij.openapi.wm

import javax.swing.JComponent

interface CustomStatusBarWidget : StatusBarWidget {
  fun getComponent(): JComponent
}
