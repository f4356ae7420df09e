/*
 * Shows clangd's AST dump for the caret position of the active C/C++ editor in a dark,
 * read-only-styled text pane. Caret and focus events from any editor reach ASTViewSynchronizer,
 * which numbers each request and queues it in a merging queue so bursts collapse into one update.
 * An update reads the parsed file from the started clangd service, skips work when editor, line
 * and parsed version match the last shown state, and otherwise calls showAST under a read action.
 * The dump comes back through a callback, is posted to the UI thread, and its color tags are split
 * into colored runs before appending.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.editor.ex.EditorEventMulticasterEx
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge
import org.jetbrains.annotations.Nls
import java.awt.Color
import java.util.ArrayList
import java.util.regex.Pattern
import javax.swing.JTextPane
import javax.swing.text.DefaultStyledDocument
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants
import javax.swing.text.StyleContext

class ClangdASTPanel(private val project: Project) : ClangdPanelBase() {
  private val output: JTextPane

  init {
    output = JTextPane(DefaultStyledDocument())
    add(JBScrollPane(output))
    output.background = Color.DARK_GRAY

    val eventMulticaster = EditorFactory.getInstance().eventMulticaster
    val viewSynchronizer = ASTViewSynchronizer(this, project)
    // Both listeners use the panel as parent disposable, so they are removed with it; the focus
    // listener is added only when the multicaster is the extended type.
    eventMulticaster.addCaretListener(viewSynchronizer, this)
    if (eventMulticaster is EditorEventMulticasterEx) {
      (eventMulticaster as EditorEventMulticasterEx).addFocusChangeListener(viewSynchronizer, this)
    }
  }

  private class ASTViewSynchronizer(val panel: ClangdASTPanel, val project: Project) : CaretListener,
                                                                                      FocusChangeListener {
    /**
     * A 600 ms merge window, so rapid caret moves produce one AST request instead of one per move.
     */
    var updateQueue = MergingUpdateQueue("Clang AST View queue", 600, true, null, panel, null, false)

    /**
     * Last shown editor, line and parsed version; the null editor makes the first update always
     * run.
     */
    var curEditor: Editor? = null
    var curLine = -1
    var curClangFileVersion = -1

    /**
     * Raised once per queued request, so the first update is numbered 0 and later ones are
     * strictly larger.
     */
    var counter: Long = -1
    var focusedEditor: Editor? = null

    override fun focusGained(editor: Editor) {
      if (isPanelActive(project, "clangd", ClangdASTPanel::class)) {
        refreshIfNeed(editor)
      }
    }

    override fun focusLost(editor: Editor) {
    }

    override fun caretPositionChanged(event: CaretEvent) {
      if (!isPanelActive(project, "clangd", ClangdASTPanel::class)) {
        return
      }
      val editor = event.editor

      refreshIfNeed(editor)
    }

    private fun refreshIfNeed(editor: Editor) {
      // Offset and line are captured at event time, not when the update later runs.
      val offset = editor.caretModel.offset
      val line = editor.offsetToLogicalPosition(offset).line

      val virtualFile = FileDocumentManager.getInstance().getFile(editor.document)
      if (!ClangdBridge.isSupported(project, virtualFile)) return

      ++counter
      val newCounter = counter
      updateQueue.queue(ASTViewUpdate(virtualFile!!, editor, newCounter, offset, line))
    }

    inner class ASTViewUpdate(
      val virtualFile: VirtualFile,
      val editor: Editor,
      val myCounter: Long,
      val newOffset: Int,
      val newLine: Int
    ) : Update("AST view update: $myCounter") {
      /**
       * A newer update absorbs older pending ones, e.g. update 5 eats a queued update 3, so only
       * the latest caret position is dumped.
       */
      override fun canEat(update: Update): Boolean {
        return (update as ASTViewUpdate).myCounter < myCounter
      }

      override fun run() {
        val clangdService = ClangLanguageServiceProvider.getIfStarted(project)
        // Returning before state is saved means the next caret or focus event retries once clangd
        // has a parse.
        val parsed = clangdService?.getParsed(virtualFile) ?: return

        // Moving the caret within one line does not re-dump, even though the offset changes; a new
        // parse version does.
        if (curEditor == editor && curLine == newLine && curClangFileVersion == parsed.getVersion()) return

        curEditor = editor
        curLine = newLine
        curClangFileVersion = parsed.getVersion()

        // showAST asserts read access, so it must run inside this read action.
        ApplicationManager.getApplication().runReadAction { panel.showAST(editor, newOffset) }
      }
    }
  }

  private fun showAST(editor: Editor, editorOffset: Int) {
    ApplicationManager.getApplication().assertReadAccessAllowed()

    val virtualFile = FileDocumentManager.getInstance().getFile(editor.document) ?: return

    val service = ClangLanguageServiceProvider.getIfStarted(project) ?: return
    service.dumpAST(virtualFile, editorOffset) {
      try {
        // Waits up to 5000 ms; a timeout or any other exception leaves the previous AST on screen.
        val ast = it.waitForResult(5000)
        // Swing components are only updated on the UI thread, hence invokeLater.
        ApplicationManager.getApplication().invokeLater {
          showAST(ast)
        }
      }
      catch (e: Exception) {
        // leave the view unchanged
      }
    }
  }

  private fun showAST(ast: String?) {
    if (ast == null) {
      output.text = ""
      append(output, ClangdBundle.message("clangd.panel.ast.unavailable"), Color.RED)
    }
    else if (ast.length >= MAX_AST_LENGTH) {
      output.text = ""
      append(output, ClangdBundle.message("clangd.panel.ast.is.too.long"), Color.RED)
    }
    else {
      // Colors are parsed before clearing, so the pane empties and refills in one UI-thread step.
      val textWithColors = processColorsInAST(ast)
      output.text = ""
      for (coloredPart in textWithColors) {
        append(output, coloredPart.first, coloredPart.second)
      }
    }
  }

  /**
   * Moves the caret to the end and sets the input attributes, so replaceSelection appends msg in
   * Lucida Console with the given foreground, or the default one when c is null.
   */
  private fun append(tp: JTextPane, @Nls msg: String, c: Color?) {
    val sc = StyleContext.getDefaultStyleContext()
    var attrSet = sc.addAttribute(SimpleAttributeSet.EMPTY, StyleConstants.FontFamily, "Lucida Console")
    attrSet = sc.addAttribute(attrSet, StyleConstants.Alignment, StyleConstants.ALIGN_JUSTIFIED)

    if (c != null) {
      attrSet = sc.addAttribute(attrSet, StyleConstants.Foreground, c)
    }

    val len = tp.document.length
    tp.caretPosition = len
    tp.setCharacterAttributes(attrSet, false)
    tp.replaceSelection(msg)
  }

  companion object {
    /**
     * The lazy group keeps adjacent tags separate; since dot does not match newlines, a tag
     * spanning lines is left as literal text.
     */
    private val COLORED_TEXT_PATTERN = Pattern.compile("<color name=([\\w]+)>(.*?)</color>")

    /**
     * Untagged gaps get a null color; e.g. "a<color name=RED>b</color>c" yields ("a", null), ("b",
     * RED), ("c", null).
     */
    private fun processColorsInAST(ast: String): List<Pair<String, Color?>> {
      val matcher = COLORED_TEXT_PATTERN.matcher(ast)

      val result: MutableList<Pair<String, Color?>> = ArrayList()

      var lastMatchEnd = 0
      while (matcher.find()) {
        val curMatchStart = matcher.start()
        if (lastMatchEnd < curMatchStart) {
          result.add(Pair(ast.substring(lastMatchEnd, curMatchStart), null))
        }
        val name = matcher.group(1)
        val text = matcher.group(2)
        result.add(Pair(text, toColor(name)))
        lastMatchEnd = matcher.end()
      }
      if (lastMatchEnd != ast.length) {
        result.add(Pair(ast.substring(lastMatchEnd), null))
      }

      return result
    }

    /**
     * Unrecognized names fall back to black, the same as "BLACK".
     */
    private fun toColor(name: String): Color {
      return when (name) {
        "BLACK" -> Color.BLACK
        "BLUE" -> Color.BLUE
        "CYAN" -> Color.CYAN
        "GREEN" -> Color.GREEN
        "MAGENTA" -> Color.MAGENTA
        "RED" -> Color.RED
        "WHITE" -> Color.WHITE
        "YELLOW" -> Color.YELLOW
        else -> Color.BLACK
      }
    }
  }
}
