// Stand-in for the IDE platform's MessageDialogBuilder: the host has no one to ask, so the question is printed and cancelled.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project

class MessageDialogBuilder private constructor(private val title: String, private val message: String) {
  fun show(project: Project?): Int {
    println("[$title] $message [Cancel]")
    return Messages.CANCEL
  }

  companion object {
    @JvmStatic
    fun yesNoCancel(title: String, message: String): MessageDialogBuilder = MessageDialogBuilder(title, message)
  }
}
