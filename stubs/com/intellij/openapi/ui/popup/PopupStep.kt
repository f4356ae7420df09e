// Stand-in for the IDE platform's PopupStep: one step of a popup; choosing a value may open the next step.
package com.intellij.openapi.ui.popup

interface PopupStep<T> {
  fun getTitle(): String?

  fun onChosen(selectedValue: T?, finalChoice: Boolean): PopupStep<*>?

  companion object {
    @JvmField
    val FINAL_CHOICE: PopupStep<*>? = null
  }
}
