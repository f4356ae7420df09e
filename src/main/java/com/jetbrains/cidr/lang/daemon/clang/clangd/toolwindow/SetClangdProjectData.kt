/*
 * Provides IDE actions that edit one per-project string through an input dialog, and show the
 * action as selected while that string is non-empty. Subclasses decide where the value is stored
 * by implementing getValue and setValue. actionPerformed opens a dialog pre-filled with the
 * current value, stores the answer and refreshes the toggle state. update repeats that refresh
 * each time the presentation is updated.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsSafe
import javax.swing.Icon

@Suppress("DialogTitleCapitalization")
abstract class SetClangdProjectData<T>(@NlsSafe val actionText: String, private val actionIcon: Icon,
                                       @NlsSafe val dialogMessage: String, @NlsSafe val dialogTitle: String)
  : DumbAwareAction(), Toggleable {
  protected abstract fun getValue(project: Project, dc: DataContext): String
  protected abstract fun setValue(project: Project, dc: DataContext, text: String)

  override fun actionPerformed(e: AnActionEvent) {
    askAndSet(e)
    // The state is refreshed right away so the new value shows without waiting for the next
    // update.
    Toggleable.setSelected(e.presentation, isToggled(e))
  }

  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.text = actionText
    e.presentation.icon = actionIcon
    Toggleable.setSelected(e.presentation, isToggled(e))
  }

  /**
   * update runs on the EDT, so getValue is called on the UI thread.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.EDT

  private fun askAndSet(e: AnActionEvent) {
    val project = e.project ?: return
    val current = getValue(project, e.dataContext)
    // A cancelled dialog returns null and nothing is stored; an empty answer still reaches
    // setValue.
    val s = Messages.showInputDialog(project, dialogMessage, getDialogTitle(project, e.dataContext), AllIcons.Actions.Annotate, current, null)
           ?: return
    setValue(project, e.dataContext, s)
  }

  private fun isToggled(e: AnActionEvent) : Boolean {
    val project = e.project ?: return false
    // An empty string counts as unset, so the action is selected only for a non-empty value.
    return getValue(project, e.dataContext).isNotEmpty()
  }

  protected open fun getDialogTitle(project: Project, dc: DataContext) : String = dialogTitle
}
