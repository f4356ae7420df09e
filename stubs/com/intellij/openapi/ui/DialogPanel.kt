// Stand-in for the IDE platform's DialogPanel: a panel whose cells' bindings are applied and reset together.
package com.intellij.openapi.ui

import com.intellij.ui.dsl.builder.Cell
import java.awt.LayoutManager
import javax.swing.JComponent
import javax.swing.JPanel

open class DialogPanel(layout: LayoutManager) : JPanel(layout) {
  internal val cells = mutableListOf<Cell<JComponent>>()

  /** Writes the components' values to their bound properties and calls the cells' apply callbacks. */
  fun apply() = cells.forEach { cell -> cell.onApply.forEach { it() } }

  /** Reads the bound properties into the components. */
  fun reset() = cells.forEach { cell -> cell.onReset.forEach { it() } }

  /** The messages of the cells' validations on apply. */
  fun validateAll(): List<ValidationInfo> = cells.flatMap { cell -> cell.applyValidations.mapNotNull { it() } }
}
