// Stand-in for the IDE platform's UI DSL Panel and its `panel` builder: rows of cells laid out in a DialogPanel (GridBagLayout:
// each row a line, a resizable row or column takes the free space, a FILL cell fills its place).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class Panel internal constructor() {
  internal val rows = mutableListOf<Row>()

  fun row(label: String? = null, init: Row.() -> Unit): Row = Row(label).also {
    rows.add(it)
    it.init()
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel {
  val builder = Panel().apply(init)
  val dialogPanel = DialogPanel(GridBagLayout())
  for ((y, row) in builder.rows.withIndex()) {
    // Each row is laid out in its own GridBagLayout line, so cells of different rows do not line
    // up in columns as they do in the platform's panel.
    val line = JPanel(GridBagLayout())
    var x = 0
    fun place(component: JComponent, fill: Int, weightX: Double) {
      // Every component gets the same fixed 2-pixel insets, where the platform's panel uses its
      // own row and column gaps.
      line.add(component, GridBagConstraints(x++, 0, 1, 1, weightX, 1.0, GridBagConstraints.WEST, fill, Insets(2, 2, 2, 2), 0, 0))
    }
    row.label?.let { place(JLabel(it), GridBagConstraints.NONE, 0.0) }
    for (cell in row.cells) {
      val fills = cell.align == Align.FILL || cell.align == AlignX.FILL
      val view: JComponent = cell.label?.let { label ->
        if (cell.labelPosition == LabelPosition.LEFT) place(JLabel(label), GridBagConstraints.NONE, 0.0)
        if (cell.labelPosition == LabelPosition.TOP) JPanel(java.awt.BorderLayout()).apply {
          add(JLabel(label), java.awt.BorderLayout.NORTH)
          add(cell.view, java.awt.BorderLayout.CENTER)
        } else null
      } ?: cell.view
      val target = cell.comment?.let { comment ->
        JPanel(java.awt.BorderLayout()).apply {
          add(view, java.awt.BorderLayout.CENTER)
          add(JLabel(comment), java.awt.BorderLayout.SOUTH)
        }
      } ?: view
      place(target, if (fills) GridBagConstraints.BOTH else GridBagConstraints.NONE, if (fills || cell.resizable) 1.0 else 0.0)
      dialogPanel.cells.add(cell)
    }
    if (row.cells.none { it.align != null || it.resizable }) {
      line.add(JPanel(), GridBagConstraints(x, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, Insets(0, 0, 0, 0), 0, 0))
    }
    dialogPanel.add(line, GridBagConstraints(0, y, 1, 1, 1.0, if (row.resizable) 1.0 else 0.0, GridBagConstraints.NORTHWEST,
                                             if (row.resizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL,
                                             Insets(0, 0, 0, 0), 0, 0))
  }
  if (builder.rows.none { it.resizable }) {
    dialogPanel.add(JPanel(), GridBagConstraints(0, builder.rows.size, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                 GridBagConstraints.BOTH, Insets(0, 0, 0, 0), 0, 0))
  }
  return dialogPanel
}
