/*
 * Keeps the edited string as project user data under the given Key, so each key holds one value
 * per project.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.text.nullize
import javax.swing.Icon

open class SetStringKeyClangdProjectData(val key: Key<String>, @NlsSafe actionText: String, actionIcon: Icon, @NlsSafe dialogMessage: String, @NlsSafe dialogTitle: String)
  : SetClangdProjectData<String>(actionText, actionIcon, dialogMessage, dialogTitle) {
  override fun getValue(project: Project, dc: DataContext): String {
    // A missing entry reads as empty, which the base class treats as not selected.
    return project.getUserData<String>(key) ?: ""
  }

  override fun setValue(project: Project, dc: DataContext, text: String) {
    // nullize turns empty input into null, which removes the entry.
    project.putUserData(key, text.nullize())
  }
}
