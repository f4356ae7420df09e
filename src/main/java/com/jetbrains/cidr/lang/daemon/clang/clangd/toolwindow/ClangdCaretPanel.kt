/*
 * Shows the caret's position in a read-only text pane, with the file's URI taken from clangd's
 * point of view. A caret listener on all editors rebuilds the text on each caret move while the
 * panel is active, and the pane is updated later on the event dispatch thread.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import javax.swing.JTextPane

/**
 * Where the caret stands as clangd sees it: the file's URI, the offset, line and column, and the version clangd parsed last.
 */
class ClangdCaretPanel(private val project: Project) : ClangdPanelBase() {
  private val output = JTextPane().apply { isEditable = false }

  init {
    add(JBScrollPane(output))

    // The panel is passed as the parent disposable, so the listener is removed when the panel is
    // disposed.
    EditorFactory.getInstance().eventMulticaster.addCaretListener(object : CaretListener {
      override fun caretPositionChanged(event: CaretEvent) {
        if (!isPanelActive(project, CLANGD_TOOLWINDOW_ID, ClangdCaretPanel::class)) return
        showCaret(event.editor)
      }
    }, this)
  }

  private fun showCaret(editor: Editor) {
    val file = FileDocumentManager.getInstance().getFile(editor.document) ?: return
    // Null when no service is started; the text then falls back to the file path and "N/A".
    val service = ClangLanguageServiceProvider.getIfStarted(project)
    val offset = editor.caretModel.offset
    val position = editor.offsetToLogicalPosition(offset)
    val text = "File: ${service?.urlConverter?.toUri(file) ?: file.path}\n" +
               "Offset: $offset\n" +
               "Line: ${position.line + 1}, column: ${position.column + 1}\n" +
               "Parsed version: ${service?.getParsed(file)?.getVersion() ?: "N/A"}"
    ApplicationManager.getApplication().invokeLater { output.text = text }
  }
}
