// Stand-in for the IDE platform's JBPopupFactory.
package com.intellij.openapi.ui.popup

class JBPopupFactory private constructor() {
  @Suppress("UNCHECKED_CAST")
  fun createListPopup(step: ListPopupStep<*>): ListPopup = ListPopup(step as ListPopupStep<Any?>)

  companion object {
    private val instance = JBPopupFactory()

    @JvmStatic
    fun getInstance(): JBPopupFactory = instance
  }
}
