// Stand-in for the IDE platform's IdeFrame: a project's window, with its status bar and balloon layout.
package com.intellij.openapi.wm

import com.intellij.ui.BalloonLayout
import javax.swing.JComponent

interface IdeFrame {
  fun getStatusBar(): StatusBar?
  fun getBalloonLayout(): BalloonLayout?
  fun getComponent(): JComponent
}
