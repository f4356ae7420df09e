package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import javax.swing.table.AbstractTableModel

/**
 * How many times each module was compiled, as the general telemetry of the server says.
 */
internal class ClangdInfoPanelPerModuleModelClosure : AbstractTableModel() {
  @Volatile
  private var perModule: List<Pair<*, *>> = emptyList()

  /**
   * Rows are kept in the caller's order, with no sorting. The list is held as given.
   */
  fun setPerModule(perModule: List<Pair<*, *>>) {
    this.perModule = perModule
  }

  override fun getRowCount(): Int = perModule.size

  override fun getColumnCount(): Int = 2

  override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
    // A row index past the end of a newly set, shorter list gives null.
    val row = perModule.getOrNull(rowIndex) ?: return null
    return if (columnIndex == 0) row.first else row.second
  }
}
