// Stand-in for the IDE platform's RawCommandLineEditor: a text field for a command line's arguments.
package com.intellij.ui

import com.intellij.util.Function
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JTextField

class RawCommandLineEditor(private val lineParser: Function<String, List<String>>, private val lineJoiner: Function<List<String>, String>) : JPanel(BorderLayout()) {
  val textField: JTextField = JTextField()
  val editorField: JTextField get() = textField

  var text: String
    get() = textField.text
    set(value) {
      textField.text = value
    }

  init {
    add(textField, BorderLayout.CENTER)
  }
}
