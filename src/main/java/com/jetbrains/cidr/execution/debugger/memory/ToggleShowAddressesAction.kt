/*
 * Makes a toggle with its own label that passes its update thread, checked state and state changes
 * to a wrapped editor decoration toggle, so it shows whatever the delegate reports.
 */
package com.jetbrains.cidr.execution.debugger.memory

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.editor.actions.EditorToggleDecorationAction
import com.jetbrains.cidr.execution.CidrDebuggerBundle

internal class ToggleShowAddressesAction(private val delegate: EditorToggleDecorationAction) :
  ToggleAction(CidrDebuggerBundle.message("action.show.addresses.text")) {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return delegate.actionUpdateThread
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    return delegate.isSelected(e)
  }

  /**
   * This class keeps no state of its own, so the delegate must apply the new value for isSelected
   * to return it afterwards.
   */
  override fun setSelected(e: AnActionEvent, state: Boolean) {
    delegate.setSelected(e, state)
  }
}
