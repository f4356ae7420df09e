package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import javax.swing.table.AbstractTableModel

/**
 * Memory used for each file (path, KB), as the last memory usage info of the server says.
 */
internal class ClangdInfoPanelPerFileModelClosure : AbstractTableModel() {
  /**
   * The list is replaced whole and never mutated, so a reader sees either the old rows or the new
   * ones.
   */
  @Volatile
  private var perFile: List<Pair<String, Long>> = emptyList()

  fun setPerFile(perFile: Map<String, Long>) {
    // Largest first: {a=10, b=300} gives rows b, then a.
    this.perFile = perFile.entries.sortedByDescending { it.value }.map { Pair(it.key, it.value) }
  }

  override fun getRowCount(): Int = perFile.size

  override fun getColumnCount(): Int = 2

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
    // A row index past the end of a newly set, shorter list gives null instead of throwing.
    val row = perFile.getOrNull(rowIndex) ?: return null
    return if (columnIndex == 0) row.first else kb2Mb(row.second)
  }
}
