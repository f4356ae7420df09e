// Stand-in for the IDE platform's VisibleAreaListener: told when an editor scrolls or resizes.
package com.intellij.openapi.editor.event

fun interface VisibleAreaListener {
  fun visibleAreaChanged(e: VisibleAreaEvent)
}
