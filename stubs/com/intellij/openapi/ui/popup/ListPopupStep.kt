// Stand-in for the IDE platform's ListPopupStep: a popup step listing values with their texts and icons.
package com.intellij.openapi.ui.popup

import javax.swing.Icon

interface ListPopupStep<T> : PopupStep<T> {
  fun getValues(): List<T>

  fun getTextFor(value: T?): String

  fun getIconFor(value: T?): Icon?

  fun isSelectable(value: T?): Boolean
}
