// Stand-in for the IDE platform's Messages: a dialog is printed and the user answers on standard input (as DialogWrapper's without a
// display): a line, the value typed or the button's text (an empty line takes OK); the end of the input cancels.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import javax.swing.Icon

object Messages {
  const val OK: Int = 0
  const val YES: Int = 0
  const val NO: Int = 1
  const val CANCEL: Int = 2

  @JvmStatic
  fun getWarningIcon(): Icon? = null

  @JvmStatic
  fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
    println("[$title] $message [$okText/$cancelText]")
    val answer = DialogWrapper.readAnswer()
    return if (answer == null || answer == cancelText) CANCEL else OK
  }

  /** Prints the question and answers the button whose text the user types (an empty line: YES); other text or the end of the input
   *  cancels. */
  @JvmStatic
  fun showYesNoCancelDialog(project: Project?, message: String, title: String, yesText: String, noText: String, cancelText: String,
                            icon: Icon?): Int {
    println("[$title] $message [$yesText/$noText/$cancelText]")
    return when (DialogWrapper.readAnswer()) { "", yesText -> YES; noText -> NO; else -> CANCEL }
  }

  /** Prints the question with the initial value and answers with the line the user types; null (Cancel) at the end of the input. */
  @JvmStatic
  fun showInputDialog(project: Project?, message: String, title: String, icon: Icon?, initialValue: String?, validator: Any?): String? {
    // The validator is ignored here; the platform keeps OK off until it accepts the text.
    println("[$title] $message [$initialValue]")
    return DialogWrapper.readAnswer()
  }
}
