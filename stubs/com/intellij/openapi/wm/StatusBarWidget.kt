// Stand-in for the IDE platform's StatusBarWidget: a widget of a project's status bar, known by its id.
package com.intellij.openapi.wm

import com.intellij.openapi.Disposable

interface StatusBarWidget : Disposable {
  fun ID(): String

  override fun dispose() {}
}
