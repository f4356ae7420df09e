// Stand-in for the IDE platform's ModalityState: the host runs no modal dialogs, so all states let queued UI work run.
package com.intellij.openapi.application

class ModalityState private constructor() {
  companion object {
    private val NON_MODAL = ModalityState()

    @JvmStatic
    fun defaultModalityState(): ModalityState = NON_MODAL

    @JvmStatic
    fun nonModal(): ModalityState = NON_MODAL

    @JvmStatic
    fun any(): ModalityState = NON_MODAL
  }
}
