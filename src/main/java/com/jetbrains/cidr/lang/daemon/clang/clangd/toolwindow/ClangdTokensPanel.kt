/*
 * Shows clangd's token dump for the caret position in the active editor. Caret moves and editor
 * focus changes are turned into `ViewUpdate` tasks, but only while the panel is active. A merging
 * queue holds these tasks for 600 ms, so a burst of events for the same document ends in a single
 * request. Each request resolves the document's file under a read action and asks the language
 * service for tokens. The result is then written to the text pane on the UI thread.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider

import javax.swing.JTextPane
import javax.swing.text.AttributeSet
import javax.swing.text.DefaultStyledDocument
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants
import javax.swing.text.StyleContext

class ClangdTokensPanel(private val project: Project) : ClangdPanelBase() {

  inner class EditorEventListener : CaretListener, FocusChangeListener {
    override fun caretPositionChanged(event: CaretEvent) {
      val editor = event.editor
      update(editor)
    }

    private fun update(editor: Editor) {
      if (!isPanelActive(project, "clangd", ClangdTokensPanel::class)) return
      // The document's hash code forms the update's identity, so a newer event for the same
      // document replaces a pending one in the queue.
      updateQueue.queue(ViewUpdate(editor.document, editor.getCaretModel().offset, editor.document.hashCode()))
    }

    override fun focusGained(editor: Editor) =
        update(editor)

    override fun focusLost(editor: Editor) {}
  }

  inner class ViewUpdate(private val document: Document, private val offset: Int, fileHash: Int) : Update("Tokens View Update: $fileHash") {

    /**
     * The queue is created to run tasks off the dispatch thread, so the PSI lookup needs a read
     * action and the text update needs `invokeLater`.
     */
    override fun run() {
      val psiDocManager = PsiDocumentManager.getInstance(project)

      val path = runReadAction { psiDocManager.getPsiFile(document) }?.virtualFile ?: return
      ClangLanguageServiceProvider.getIfStarted(project)?.let {
        it.dumpTokens(path, offset){ result ->
          val tokens = result.waitForResult(3000)
          ApplicationManager.getApplication().invokeLater { output.setText(tokens) }
        }
      }
    }
  }

  /**
   * Declared before the `init` block so it exists before any listener can fire.
   */
  private val output: JTextPane = JTextPane(DefaultStyledDocument())

  /**
   * The `this` argument ties the queue's lifetime to the panel, so the queue is disposed together
   * with it.
   */
  var updateQueue: MergingUpdateQueue = MergingUpdateQueue("Clang Tokens View Queue", 600, true, null, this, null, false)

  init {
    setupTextPane()

    add(JBScrollPane(output))

    EditorFactory.getInstance().eventMulticaster.let {
      val listener = EditorEventListener()
      // Passing the panel as the parent disposable removes both listeners when the panel is
      // disposed.
      it.addCaretListener(listener, this)

      if (it is EditorEventMulticasterEx)
        it.addFocusChangeListener(listener, this)
    }
  }

  private fun setupTextPane() {
    // Sets a monospaced font family and justified alignment as the pane's character attributes.
    val sc = StyleContext.getDefaultStyleContext()
    val codeAttributeSet: AttributeSet = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.FontFamily, "Lucida Console")

    val aset = sc.addAttribute(codeAttributeSet, StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED)

    output.setCharacterAttributes(aset, false)
  }
}
