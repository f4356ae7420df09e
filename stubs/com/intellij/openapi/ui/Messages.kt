// Stand-in for the IDE platform's Messages: the host has no one to ask, so a dialog is printed and its default button taken.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

object Messages {
  const val OK: Int = 0
  const val YES: Int = 0
  const val CANCEL: Int = 2

  @JvmStatic
  fun getWarningIcon(): Icon? = null

  @JvmStatic
  fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
    println("[$title] $message [$okText]")
    return OK
  }

  /** Prints the question and answers with the initial value (OK pressed on the dialog as it opens). */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?, initialValue: String?, validator: Any?): String? {
    println("[$title] $message [$initialValue]")
    return initialValue
  }
}
