// Stand-in for the IDE platform's Toggleable: an action shown as on or off; the state is kept in its presentation.
package com.intellij.openapi.actionSystem

interface Toggleable {
  companion object {
    const val SELECTED_KEY: String = "selected"

    @JvmStatic
    fun isSelected(presentation: Presentation): Boolean = presentation.getClientProperty(SELECTED_KEY) == true

    @JvmStatic
    fun setSelected(presentation: Presentation, selected: Boolean) = presentation.putClientProperty(SELECTED_KEY, selected)
  }
}
