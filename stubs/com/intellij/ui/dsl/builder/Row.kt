// Stand-in for the IDE platform's UI DSL Row: a line of cells, optionally labelled, that may take the panel's free height.
package com.intellij.ui.dsl.builder

import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import java.awt.event.ActionEvent
import javax.swing.ComboBoxModel
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent

class Row internal constructor(internal val label: String?) {
  internal val cells = mutableListOf<Cell<JComponent>>()
  internal var resizable = false

  fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { cells.add(it) }

  fun <T : JComponent> scrollCell(component: T): Cell<T> = Cell(component, JBScrollPane(component)).also { cells.add(it) }

  fun button(text: String, actionListener: (ActionEvent) -> Unit): Cell<JButton> =
    cell(JButton(text).apply { addActionListener { actionListener(it) } })

  fun checkBox(text: String): Cell<JBCheckBox> = cell(JBCheckBox(text))

  fun textField(): Cell<JBTextField> = cell(JBTextField())

  fun <T> comboBox(model: ComboBoxModel<T>): Cell<JComboBox<T>> = cell(JComboBox(model))

  fun resizableRow(): Row = apply { resizable = true }
}
