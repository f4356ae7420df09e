// Stand-in for the IDE platform's TextFieldWithStoredHistory: a text field whose texts, added to the history, are kept under its
// key (in memory for the host's run) and offered in a combo box.
package com.intellij.ui

import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComboBox
import javax.swing.JTextField

class TextFieldWithStoredHistory(private val propertyName: String) : JComboBox<String>() {
  init {
    isEditable = true
    histories[propertyName]?.forEach { addItem(it) }
    selectedItem = ""
  }

  val textEditor: JTextField get() = editor.editorComponent as JTextField

  fun getText(): String = textEditor.text

  fun setText(text: String) {
    textEditor.text = text
  }

  fun addCurrentTextToHistory() {
    val text = getText()
    val history = histories.computeIfAbsent(propertyName) { mutableListOf() }
    synchronized(history) {
      if (text.isNotEmpty() && text !in history) history.add(text)
    }
  }

  private companion object {
    val histories = ConcurrentHashMap<String, MutableList<String>>()
  }
}
