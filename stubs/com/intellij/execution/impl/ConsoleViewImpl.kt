// Stand-in for the IDE platform's ConsoleViewImpl: a read-only styled text pane; each printed line goes through the filters, whose
// ranges get their attributes' colours.
package com.intellij.execution.impl

import com.intellij.execution.filters.Filter
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.editor.Editor
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.UIUtil
import java.awt.Color
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JTextPane
import javax.swing.SwingUtilities
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

class ConsoleViewImpl : ConsoleView {
  private val textPane = JTextPane().apply { isEditable = false }
  private val filters = CopyOnWriteArrayList<Filter>()
  private val pendingLine = StringBuilder()
  override val component: JComponent = JBScrollPane(textPane)

  /** The printed text. */
  val text: String get() = textPane.text

  /** The host's consoles are text panes, not editors. */
  fun getEditor(): Editor? = null

  override fun print(text: String, contentType: ConsoleViewContentType) {
    val lines = synchronized(pendingLine) {
      pendingLine.append(text)
      // Text after the last newline waits for a later print, while the platform's console shows
      // partial output at once.
      val end = pendingLine.lastIndexOf("\n") + 1
      pendingLine.substring(0, end).also { pendingLine.delete(0, end) }
    }
    if (lines.isEmpty()) return
    UIUtil.invokeLaterIfNeeded { lines.split("\n").dropLast(1).forEach { append(it + "\n", contentType) } }
  }

  private fun append(line: String, contentType: ConsoleViewContentType) {
    val document = textPane.styledDocument
    val start = document.length
    val plain = SimpleAttributeSet()
    if (contentType == ConsoleViewContentType.ERROR_OUTPUT) StyleConstants.setForeground(plain, Color.RED)
    document.insertString(start, line, plain)
    for (filter in filters) {
      val result = filter.applyFilter(line, start + line.length) ?: continue
      val attributes = SimpleAttributeSet()
      result.highlightAttributes?.foregroundColor?.let { StyleConstants.setForeground(attributes, it) }
      result.highlightAttributes?.backgroundColor?.let { StyleConstants.setBackground(attributes, it) }
      // Only colours are applied here; the filters' hyperlinks are not made clickable, as they are
      // in the platform's console.
      document.setCharacterAttributes(result.highlightStartOffset, result.highlightEndOffset - result.highlightStartOffset, attributes, false)
    }
  }

  override fun clear() {
    SwingUtilities.invokeLater { textPane.text = "" }
  }

  override fun addMessageFilter(filter: Filter) {
    filters.add(filter)
  }

  override fun dispose() {}
}
