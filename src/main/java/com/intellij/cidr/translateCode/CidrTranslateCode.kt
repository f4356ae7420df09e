/*
 * Runs a translator and shows its result: the translation runs on a pool thread, then the editor
 * work runs on the EDT through invokeLater. The user data under translatedCodeEditorKey links a
 * source editor to its translated-code editor, and runTranslator reads it to decide between
 * updating that editor and opening a new one. Any failure ends as an error notification.
 */
package com.intellij.cidr.translateCode

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditorProvider
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Key
import com.intellij.ui.JBColor
import java.awt.Color
import java.util.concurrent.CompletableFuture
import javax.swing.SwingUtilities

val translatedCodeEditorKey: Key<TranslatedCodeEditor> = Key.create("TranslatedCodeEditor")
val highlightersKey: Key<List<RangeHighlighter>> = Key.create("TranslatedCodeEditor.highlighters")

/**
 * Falls back to fixed light and dark greys when the global scheme has no gutter background.
 */
fun getGutterColor(editor: Editor): Color =
  EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.GUTTER_BACKGROUND) ?: JBColor(Color(0xF5F5F5), Color(0x313335))

/**
 * Translates the file of [editor] (its document's present text) off the EDT, then shows the result: in the translated-code editor
 * [editor] belongs to, else in a new one opened beside the source. [command] replaces the translator's own command line.
 */
fun runTranslator(translator: CidrTranslator, editor: Editor, command: CidrTranslationCommand? = null): CompletableFuture<TranslatedCodeEditor> {
  val project = editor.project!!
  val document = editor.document
  val file = FileDocumentManager.getInstance().getFile(document) ?: return CompletableFuture.failedFuture(IllegalStateException("No file"))
  // The stamp is taken with the text, so it records which version of the source the result was
  // made from and a later edit shows the result is stale.
  val stamp = document.modificationStamp
  val text = document.text
  // The translator, which may start a compiler, runs on the common pool; the result is handled on
  // the EDT because SwingUtilities.invokeLater is the executor.
  val future = CompletableFuture.supplyAsync { translator.translate(project, file, text, command) }.thenApplyAsync({ result ->
    val existing = editor.getUserData(translatedCodeEditorKey)
    if (existing != null) {
      // Changing a document needs a write action.
      ApplicationManager.getApplication().runWriteAction(Computable { existing.rightEditor.document.setText(result.text) })
      existing.updateTranslationResult(translator, stamp, result)
      existing
    }
    else {
      val translatedFile = TranslatedFile(translator, result, stamp, file.name)
      val factory = EditorFactory.getInstance()
      // The left side edits the source document itself, so edits there are edits of the file.
      val left = factory.createEditor(document, project, file.fileType, false) as EditorEx
      val right = factory.createEditor(factory.createDocument(result.text), project, result.fileType, true) as EditorEx
      left.caretModel.moveToOffset(editor.caretModel.offset)
      val provider = TextEditorProvider.getInstance()
      val translatedEditor = TranslatedCodeEditor(project, provider.getTextEditor(left), provider.getTextEditor(right), translatedFile)
      translatedEditor.scrollRightEditorToLeftOffset(left.caretModel.offset)
      FileEditorManager.getInstance(project).openFile(translatedFile, true)
      translatedEditor
    }
  }, SwingUtilities::invokeLater)
  // Failures of either stage arrive wrapped, hence the cause's message is shown.
  future.whenComplete { _, error ->
    if (error != null) {
      Notifications.Bus.notify(Notification("CidrTranslateCode", translator.name, (error.cause ?: error).message.orEmpty(), NotificationType.ERROR))
    }
  }
  return future
}
