/*
 * Tests drive the clangd tool window end to end against a running clangd. Each test writes a
 * one-function a.cpp and a one-entry compile_commands.json into a fresh temp directory, opens the
 * file both in an editor and in the clangd language service, and fires the show-window action.
 * Assertions read the window's combined text. Each tab's content follows a "== <tab name>" header,
 * so a test cuts out its section between that header and the next "== ". clangd answers
 * asynchronously, so each test polls in 50 ms steps and reuses one 60-second deadline for all of
 * its waits.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.idea.collectMessages
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.Component
import java.awt.Container
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import javax.swing.AbstractButton
import javax.swing.SwingUtilities

class ClangdToolWindowTest {
  /**
   * JUnit 4 builds a new instance for every test method, so each test gets its own directory and
   * project.
   */
  private val dir: File = Files.createTempDirectory("clangd-tw").toFile()
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  private val text = "int twice(int x) {\n  return x * 2;\n}\n"

  /** a.cpp opened in an editor and in clangd, and the clangd tool window shown */
  private fun openInToolWindow(): Triple<ClangLanguageService, VirtualFile, Pair<Editor, ToolWindow>> {
    File(dir, "a.cpp").writeText(text)
    // The one entry compiles a.cpp relative to the temp directory, so clangd has a compile command
    // for it.
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    // clangd is forced on before the provider is asked for a service.
    ClangUtils.forceClangdOn(project)
    val service = ClangLanguageServiceProvider.getOrStart(project)!!
    val file = LocalFileSystem.getInstance().findFileByIoFile(File(dir, "a.cpp"))!!
    // The editor is built on the file's document. It is both the request id passed to
    // notifyDocumentOpened and the caret owner that the AST and Tokens tabs follow.
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
    service.notifyDocumentOpened(file, EditorOpenRequestId(editor))
    // The action gets a bare event for the project, and the window is then looked up by its id
    // "clangd".
    ShowClangdToolWindowAction().actionPerformed(AnActionEvent(project))
    // Editor and window are packed into a Pair because a Triple holds only three values.
    return Triple(service, file, editor to ToolWindowManager.getInstance(project).getToolWindow("clangd")!!)
  }

  @Test
  fun `the clangd tool window opens with its tabs, and the AST tab shows clangd's AST at the caret in a_cpp`() {
    val (service, file, editorAndWindow) = openInToolWindow()
    val (editor, toolWindow) = editorAndWindow
    assertTrue(toolWindow.isActive)
    // This checks the exact tab order as well as the names.
    assertEquals(listOf("Log", "Indexing", "Indexing (stateless)", "Info", "AST", "Tokens", "Timings", "Caret"),
                 toolWindow.contentManager.contents.map { it.displayName })

    val deadline = System.currentTimeMillis() + 60_000
    // getParsed can return null before clangd has parsed the file, hence the safe calls. The loop
    // ends once the diagnostics future is done or the deadline passes.
    while (service.getParsed(file)?.diagnostics?.isDone != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
    val ast = toolWindow.contentManager.findContent("AST")
    toolWindow.contentManager.setSelectedContent(ast)
    // Offset 30 is the '*', so the node under the caret is the multiplication.
    editor.caretModel.moveToOffset(text.indexOf("* 2"))
    while ("IntegerLiteral 2" !in toolWindow.text && System.currentTimeMillis() < deadline) Thread.sleep(50)

    // Text between the AST header and the next header. If either header is missing,
    // substringAfter/substringBefore fall back and the assertions below fail with the text shown.
    val astText = toolWindow.text.substringAfter("== AST\n").substringBefore("== ")
    // The first line is the operator, and its children are indented by two spaces.
    assertTrue(astText, astText.startsWith("BinaryOperator *\n  ImplicitCast"))
    assertTrue(astText, "DeclRef x" in astText && "IntegerLiteral 2" in astText)
  }

  @Test
  fun `the Tokens tab shows clangd's tokens of a_cpp with the one at the caret marked, and the Timings its parse`() {
    val (service, file, editorAndWindow) = openInToolWindow()
    val (editor, toolWindow) = editorAndWindow
    val deadline = System.currentTimeMillis() + 60_000
    while (service.getParsed(file)?.diagnostics?.isDone != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
    toolWindow.contentManager.setSelectedContent(toolWindow.contentManager.findContent("Tokens"))
    editor.caretModel.moveToOffset(text.indexOf("x * 2"))
    // The tab marks the token at the caret with "> " and indents the others by two spaces, so this
    // waits for the caret move to show.
    while ("> 2:10" !in toolWindow.text && System.currentTimeMillis() < deadline) Thread.sleep(50)

    val tokens = toolWindow.text.substringAfter("== Tokens\n").substringBefore("== ")
    // These three lines must be consecutive: twice declared at 1:5, the parameter x at 1:15, and
    // its use at 2:10, which is the marked one.
    assertTrue(tokens, "1:5 function twice\n  1:15 parameter x\n> 2:10 parameter x\n" in tokens)
    // requestTimingStats returns a future, and get blocks for at most 30 seconds. The "parse"
    // entry must exist.
    val parse = service.requestTimingStats(file)!!.get(30, TimeUnit.SECONDS).actions["parse"]!!
    // At least one parse, and a total time that can never be below the last parse's time.
    assertTrue(parse.counter >= 1 && parse.totalTimeMs >= parse.lastTimeMs)
  }

  @Test
  fun `the Info tab shows the memory clangd uses by file once it parsed b_cpp, and the preamble it built for a_cpp, the selected file`() {
    val (service, file, editorAndWindow) = openInToolWindow()
    // b.cpp gets the same text as a.cpp.
    File(dir, "b.cpp").writeText(text)
    val b = LocalFileSystem.getInstance().findFileByIoFile(File(dir, "b.cpp"))!!
    // b.cpp is opened in clangd through an editor of its own but not in FileEditorManager.
    service.notifyDocumentOpened(b, EditorOpenRequestId(EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(b)!!, project)))
    // Opening a.cpp with focus makes it the selected file whose preamble the Info tab reports.
    FileEditorManager.getInstance(project).openFile(file, true)
    // Runs of whitespace collapse to one space, so table padding cannot break the substring
    // checks. The slice ends at "== AST" because the AST tab follows Info.
    fun infoTab() = editorAndWindow.second.text.substringAfter("== Info\n").substringBefore("== AST").replace(Regex("\\s+"), " ")
    val deadline = System.currentTimeMillis() + 60_000
    while (("${b.path} | " !in infoTab() || "reparsed: 1," !in infoTab()) && System.currentTimeMillis() < deadline) Thread.sleep(50)
    assertTrue(infoTab(), "Memory usage info: working set: " in infoTab() && "${file.path} | " in infoTab() && "${b.path} | " in infoTab())
    // Exactly one reparse and no cancelled, reused or failed preamble builds.
    assertTrue(infoTab(), "Preamble [reparsed: 1, cancelled: 0, reused: 0, failed: 0 " in infoTab())
  }

  @Test
  fun `the Indexing tab logs the indexing of the indexer started after the window opened, and its toolbar dumps the indexer's state`() {
    // The indexer is forced on before the window opens, but it is only started afterwards.
    ClangUtils.forceClangdIndexerOn(project)
    val toolWindow = openInToolWindow().third.second
    val indexer = ClangLanguageServiceProvider.getProvider(project)!!.getOrStartIndexer()!!
    // Giving the indexer the temp directory as its compilation-database root starts indexing.
    indexer.notifySetCDB(setOf(LocalFileSystem.getInstance().findFileByIoFile(dir)!!))
    // The Indexing section ends where the "Indexing (stateless)" header begins.
    fun indexingTab() = toolWindow.text.substringAfter("== Indexing\n").substringBefore("== Indexing (stateless)")
    val deadline = System.currentTimeMillis() + 60_000
    while ("Indexing finished!" !in indexingTab() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    assertTrue(indexingTab(), "Indexing finished!" in indexingTab())

    // the tab's toolbar button dumps the indexer's state in the log
    val log = java.util.logging.Logger.getLogger(ClangdLanguageService::class.java.name)
    // The loop below polls this collection, so messages logged after this call are expected to
    // land in it.
    val logged = log.collectMessages()
    // This is a depth-first search of the Swing tree for the button with that text. It returns
    // null when there is none, and the caller's !! then fails.
    fun button(c: Component): AbstractButton? =
      (c as? AbstractButton)?.takeIf { it.text == "Dump Server State" } ?: (c as? Container)?.components?.firstNotNullOfOrNull { button(it) }
    // The click runs on the event dispatch thread, and invokeAndWait blocks until it has run.
    SwingUtilities.invokeAndWait { button(toolWindow.contentManager.findContent("Indexing").component)!!.doClick() }
    // This reuses the deadline set before indexing, so both waits share one 60-second budget.
    while (logged.none { it.startsWith("indexer server state:") } && System.currentTimeMillis() < deadline) Thread.sleep(50)
    // The dump starts with a header line followed by the pause flag.
    assertTrue(logged.toString(), logged.any { it.startsWith("indexer server state:\npaused: false") })
  }
}
