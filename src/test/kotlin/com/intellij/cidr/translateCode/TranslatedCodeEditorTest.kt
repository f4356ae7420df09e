/*
 * Runs the assembly translator on real files in a temporary directory and checks the side-by-side
 * editor it opens. Each test writes a.cpp through sourceEditor, waits up to 60 seconds on the
 * future from runTranslator, then reads the editor's translation info, highlighters and header on
 * the event thread. The last test calls toBlocks directly on hand-written compiler output to pin
 * down how line markers become blocks.
 */
package com.intellij.cidr.translateCode

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.RawCommandLineEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.event.MouseEvent
import java.nio.file.Files
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities

class TranslatedCodeEditorTest {
  private val dir = Files.createTempDirectory("translate").toFile()
  private val project = Project(dir.path)
  private val translator = CidrTranslator.EP_NAME.extensionList.single()

  /**
   * Writes text to a.cpp, gets its document through the local file system, and opens an editor
   * with the caret at the start of caretLine, counted from 0.
   */
  private fun sourceEditor(text: String, caretLine: Int): Editor {
    val file = dir.resolve("a.cpp").apply { writeText(text) }
    val document = FileDocumentManager.getInstance().getDocument(LocalFileSystem.getInstance().findFileByIoFile(file)!!)!!
    return EditorFactory.getInstance().createEditor(document, project, UnknownFileType.INSTANCE, false)
      .also { it.caretModel.moveToOffset(document.getLineStartOffset(caretLine)) }
  }

  @Test
  fun `the assembly of a cpp file opens beside it with the caret line's block highlighted on both sides and under the mouse`() {
    val editor = runTranslator(translator, sourceEditor("int sq(int x) {\n  int y = x * x;\n  return y;\n}\n", 1)).get(60, TimeUnit.SECONDS)
    SwingUtilities.invokeAndWait {
      val info = editor.myTranslationInfo.get()
      val blockId = info.blockIdForSrcLine0(1)!!
      val block = info.blockById(blockId)!!
      val right = editor.rightEditor.document
      // Ranges are half-open (first until last), and none of their lines is an assembler directive
      // starting with a dot.
      assertTrue(block.translatedRanges.all { range -> (range.first until range.last).all { !right.text.lines()[it].trim().startsWith(".") } })
      assertEquals(right.getLineStartOffset(block.translatedRanges.first().first), editor.rightEditor.caretModel.offset)

      val leftLine = editor.leftEditor.document.getLineStartOffset(1)
      assertTrue(editor.leftEditor.getUserData(highlightersKey)!!.any { it.startOffset == leftLine })
      assertTrue(editor.rightEditor.getUserData(highlightersKey)!!.any { it.startOffset == right.getLineStartOffset(block.translatedRanges.first().first) })

      val content = editor.leftEditor.contentComponent
      content.dispatchEvent(MouseEvent(content, MouseEvent.MOUSE_MOVED, 0, 0, 5, editor.leftEditor.visualLineToY(1) + 1, 0, false))
      assertEquals(blockId, info.highlightedBlockId)
      assertEquals(block.translatedRanges.size, info.currentBlockTransHighlighters.size)

      // Any edit of the source, here one added newline, clears the right editor's highlighters.
      editor.leftEditor.document.setText(editor.leftEditor.document.text + "\n")
      assertEquals(null, editor.rightEditor.getUserData(highlightersKey))
    }
  }

  @Test
  fun `the arguments edited in the header translate again into the same editor`() {
    val editor = runTranslator(translator, sourceEditor("int sq(int x) {\n  int y = x * x;\n  return y;\n}\n", 1)).get(60, TimeUnit.SECONDS)
    lateinit var command: CidrTranslationCommand
    SwingUtilities.invokeAndWait {
      // The single argument field of the header must contain -O0, or the replace changes nothing
      // and the -O2 check later fails.
      val header = editor.rightEditor.permanentHeaderComponent as TranslatedCodeEditor.CmdHeader
      val arguments = header.components.filterIsInstance<RawCommandLineEditor>().single()
      arguments.text = arguments.text.replace("-O0", "-O2")
      command = header.getCustomCommand()
    }
    // Translating again from the same left editor with the edited command reuses the open editor,
    // whose document then holds the new result text.
    val rerun = runTranslator(editor.getTranslator(), editor.leftEditor, command).get(60, TimeUnit.SECONDS)
    SwingUtilities.invokeAndWait {
      assertTrue(rerun === editor)
      assertTrue("-O2" in editor.myTranslationInfo.get().translationResult.command!!.parameters)
      assertEquals(editor.myTranslationInfo.get().translationResult.text, editor.rightEditor.document.text)
    }
  }

  @Test
  fun `the header search paths and macros of the file's compile command translate a source that includes from them`() {
    dir.resolve("include").mkdir()
    dir.resolve("include/cfg.h").writeText("#define SCALE 3\n")
    dir.resolve("compile_commands.json")
      .writeText("""[{"directory": "${dir.path}", "command": "clang++ -std=c++17 -Iinclude -DOFFSET=7 -c a.cpp", "file": "a.cpp"}]""")
    val editor = runTranslator(translator, sourceEditor("#include \"cfg.h\"\nint f(int x) {\n  return x * SCALE + OFFSET;\n}\n", 2))
      .get(60, TimeUnit.SECONDS)
    SwingUtilities.invokeAndWait {
      assertTrue(editor.myTranslationInfo.get().blockIdForSrcLine0(2) != null)
      assertTrue(editor.myTranslationInfo.get().translationResult.command!!.parameters.containsAll(listOf("-Iinclude", "-DOFFSET=7")))
    }
  }

  @Test
  fun `a source the compiler rejects gives an error notification`() {
    val notifications = mutableListOf<Notification>()
    ApplicationManager.getApplication().messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
      override fun notify(notification: Notification) {
        notifications.add(notification)
      }
    })
    // "int f( {" never closes its parenthesis, so the translation fails, and get wraps that
    // failure in ExecutionException.
    val result = runTranslator(translator, sourceEditor("int f( {\n", 0))
    assertTrue(runCatching { result.get(60, TimeUnit.SECONDS) }.exceptionOrNull() is ExecutionException)
    assertEquals(NotificationType.ERROR, notifications.single().type)
    assertTrue(notifications.single().content.startsWith("Translation failed"))
  }

  @Test
  fun `line markers of the source make the blocks, unused local labels and directives are left out unless raw`() {
    // File 1, named <stdin>, is the translated source and file 2 is a header. .Lfunc_begin0 and
    // .Ltmp1 are never referenced, while .LBB0_2 is the cbz target.
    val output = listOf(
      "\t.file\t\"-\"",
      "\t.file\t0 \"/tmp\" \"-\" md5 0x1",
      "\t.file\t1 \"<stdin>\"",
      "\t.file\t2 \"/usr/include/a.h\"",
      "f:",
      ".Lfunc_begin0:",
      "\t.loc\t1 2 0",
      "\tsub\tsp, sp, #16",
      ".Ltmp1:",
      "\t.loc\t1 3 5",
      "\tcbz\tw0, .LBB0_2",
      "\t.loc\t2 7 1",
      "\tnop",
      ".LBB0_2:",
      "\t.loc\t1 2 0",
      "\tret",
    )
    val (lines, blocks) = CidrAssemblyTranslator.toBlocks(output, raw = false)
    assertEquals(listOf("f:", "\tsub\tsp, sp, #16", "\tcbz\tw0, .LBB0_2", "\tnop", ".LBB0_2:", "\tret"), lines)
    assertEquals(listOf(CidrTranslatedCodeBlock(1, 2, listOf(1..2, 5..6)), CidrTranslatedCodeBlock(2, 3, listOf(2..3))), blocks)

    val (rawLines, rawBlocks) = CidrAssemblyTranslator.toBlocks(output, raw = true)
    assertEquals(output, rawLines)
    // Raw keeps every line, so the same block's ranges index the output itself: sub at 7 and ret
    // at 15.
    assertEquals(listOf(7..8, 15..16), rawBlocks.first().translatedRanges)
  }
}
