// Stand-in for the IDE platform's ConsoleView: a component showing printed text, lines passed through its filters.
package com.intellij.execution.ui

import com.intellij.execution.filters.Filter
import com.intellij.openapi.Disposable
import javax.swing.JComponent

interface ConsoleView : Disposable {
  val component: JComponent

  fun print(text: String, contentType: ConsoleViewContentType)

  fun clear()

  fun addMessageFilter(filter: Filter)
}
