// Stand-in for the IDE platform's Balloon: a message shown over a component; the host has no windows, so showing prints it.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.Disposable
import com.intellij.util.ui.PositionTracker
import javax.swing.JComponent

class Balloon internal constructor(private val text: String) : Disposable {
  enum class Position { above }

  fun show(tracker: PositionTracker<Balloon>, position: Position) = println("[BALLOON] $text")

  fun showInCenterOf(component: JComponent) = println("[BALLOON] $text")

  override fun dispose() {}
}
