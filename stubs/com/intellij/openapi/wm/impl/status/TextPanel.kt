// Stand-in for the IDE platform's status-bar TextPanel: a label with text, icon and tool tip.
package com.intellij.openapi.wm.impl.status

import javax.swing.JLabel

open class TextPanel : JLabel() {
  open class WithIconAndArrows : TextPanel()
}
