/*
 * Shows clangd timing statistics for the file in the most recently focused editor. An editor focus
 * listener records that editor, and the "Refresh!" button asks the running language service for
 * its timing stats. The reply's actions are sorted by name and handed to the Swing thread, which
 * publishes them in `fileStats` and redraws the table. The table model reads `fileStats` on every
 * paint, so replacing that one reference is enough to change what is shown.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.ui.table.JBTable
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionActionStats

import java.awt.BorderLayout

import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.table.AbstractTableModel
import javax.swing.table.JTableHeader

class ClangdTimingsPanel(project: Project) : ClangdPanelBase() {
  /**
   * Fixes the model index of each of the five columns; `getColumnCount` and the caption row both
   * have to agree with these indices.
   */
  private enum class Columns(val index: Int) {
    NAME(0), AVERAGE(1), LAST(2), TOTAL(3), COUNT(4)
  }

  class FileStats(val fileName: String, val actions: List<ClionActionStats>)

  /**
   * Set by the focus listener and read by the Refresh handler, so it names the last editor that
   * gained focus, even after that editor has lost focus.
   */
  @Volatile
  var lastEditor: Editor? = null

  init {
    add(createTable(project))

    EditorFactory.getInstance().eventMulticaster.let {
      if (it is EditorEventMulticasterEx) it.addFocusChangeListener(EditorEventListener(), this)
    }
  }

  private fun createTable(project: Project): JPanel {
    var name = JLabel("File: ")
    val tableModel  = object: AbstractTableModel() {
      override fun getRowCount(): Int {
          // Row 0 is the caption row, so with no stats there is one row, and three actions give
          // four rows.
          return 1 + (fileStats?.actions?.size ?: 0)
      }

      override fun getColumnCount() = 5

      override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
        // the first row holds the column captions
        if (rowIndex == 0) {
          return when (columnIndex) {
            Columns.NAME.index -> "Action"
            Columns.AVERAGE.index -> "Avg."
            Columns.LAST.index -> "Last"
            Columns.TOTAL.index -> "Total"
            Columns.COUNT.index -> "Count"
            else -> null
          }
        }

        val index = rowIndex - 1
        // Data rows are shifted down by one to leave room for the caption row, so table row 3
        // shows action index 2.
        val stats = fileStats?.actions?.get(index)
        return when (columnIndex) {
          Columns.NAME.index -> stats?.name ?: "Impossible"
          Columns.AVERAGE.index -> formatMs(average(stats))
          Columns.LAST.index -> formatMs(stats?.lastTimeMs)
          Columns.TOTAL.index -> formatMs(stats?.totalTimeMs)
          Columns.COUNT.index -> stats?.counter ?: 0
          else -> null
        }
      }

      fun formatMs(time: Long?) : String {
        if (time == null) return "0 ms"
        return "$time ms"
      }

      fun formatMs(time: Double) : String {
        return "%.2f".format(time) + " ms"
      }

      // Mean time per call in milliseconds; for example, a total of 300 ms over 4 calls is
      // formatted by the Double overload as "75.00 ms".
      fun average(stats: ClionActionStats?) : Double {
        if (stats == null) return 0.0
        return stats.totalTimeMs.toDouble() / stats.counter
      }
    }

    val table = JBTable(tableModel).apply {
      // Replaces the default header, because the column captions are drawn as the table's first
      // row.
      tableHeader = JTableHeader()
    }

    return JPanel(BorderLayout()).apply {
      add(JButton("Refresh!").apply {
        addActionListener {
          // Nothing happens until some editor has gained focus, and nothing happens for files that
          // `ClangdBridge` does not support.
          val editor = lastEditor ?: return@addActionListener
          val path = FileDocumentManager.getInstance().getFile(editor.document)
          if (!ClangdBridge.isSupported(project, path)) return@addActionListener
          if (path == null) return@addActionListener

          // No request is sent unless the language service has already started.
          ClangLanguageServiceProvider.getIfStarted(project)?.let {
            it.requestTimingStats(path)?.thenAccept { stats ->
              if (stats == null) return@thenAccept
              // Sorting by name keeps the row order stable from one refresh to the next.
              var sortedActionsStats = ArrayList(stats.actions!!.values)
              sortedActionsStats.sortBy { s -> s.name }

              // The reply can arrive off the Swing thread, so the model state, the label and the
              // table are changed only on the event dispatch thread.
              SwingUtilities.invokeLater {
                fileStats = FileStats(stats.fileName!!, sortedActionsStats)
                name.text = "File: ${stats.fileName}"
                table.updateUI()
              }
            }
          }

        }
      }, BorderLayout.PAGE_START)
      val panel = JPanel(BorderLayout())
      panel.add(name, BorderLayout.PAGE_START)
      panel.add(table, BorderLayout.CENTER)
      add(panel, BorderLayout.CENTER)
    }
  }

  /**
   * Null until the first successful refresh; until then the table shows only the caption row.
   */
  @Volatile
  var fileStats : FileStats? = null

  inner class EditorEventListener : FocusChangeListener {
    override fun focusGained(editor: Editor) {
      lastEditor = editor
    }

    override fun focusLost(editor: Editor) {}
  }
}
