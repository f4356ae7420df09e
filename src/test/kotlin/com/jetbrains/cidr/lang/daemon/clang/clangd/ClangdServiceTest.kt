/*
 * Starts the clang language service on a temporary folder holding a.cpp and its
 * compile_commands.json, opens a.cpp in an editor, and checks what the service does. The tests
 * cover parse results and DFA input, a crash that bans a file, traced message and environment
 * histories, and the remote workspace's unsaved files. They also cover the bug report and memory
 * dump actions and the project's clangd settings file. Dialogs read their answers from System.in,
 * which type replaces and tearDown restores, and notifications are captured on the application
 * message bus. Results arrive asynchronously, so the tests poll the parse version or a condition,
 * mostly against a deadline.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd

import com.google.gson.Gson
import com.intellij.idea.collectMessages
import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerCommand
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions.ClangdReportBugAction
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions.ClionDebugDumpMemoryStat
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings
import com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow.SetTraceFileAction
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceClientServerHistory
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceEnvironmentHistory
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceNotification
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse
import com.jetbrains.cidr.lang.daemon.clang.clangd.startup.ClangLanguageServiceStartupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.File
import java.io.PrintWriter
import java.io.StringReader
import java.io.StringWriter
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

class ClangdServiceTest {
  private val dir: File = Files.createTempDirectory("clangd").toFile()
  private val project = Project(dir.path)
  /**
   * The original standard input is kept at construction so tearDown can restore it after type or a
   * dialog test replaced it.
   */
  private val input = System.`in`

  @After
  fun tearDown() {
    System.setIn(input)
    project.dispose()
    dir.deleteRecursively()
  }

  /** What the user types in the dialogs, a line each. */
  private fun type(vararg lines: String) = System.setIn(ByteArrayInputStream(lines.joinToString("\n", postfix = "\n").toByteArray()))

  /** Starts the plug-in on the folder holding a.cpp and opens a.cpp in an editor. */
  private fun startAndOpen(): Pair<ClangLanguageService, VirtualFile> {
    // a.cpp needs <cstddef> from the compiler's include folders and fails on #error unless
    // GREETING is defined. The command's value for GREETING is quoted and holds a space, so the
    // quoting must survive the command being split.
    File(dir, "a.cpp").writeText("#include <cstddef>\n#ifndef GREETING\n#error no GREETING\n#endif\nint f( { return 0; }\n")
    File(dir, "compile_commands.json").writeText(
      """[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -DGREETING=\"hi there\" -c a.cpp"}]""")
    // Clangd is forced on before the startup activity runs, and the editor is created only
    // afterwards; getIfStarted below expects the service to be running already.
    ClangUtils.forceClangdOn(project)
    ClangLanguageServiceStartupActivity.runStartupActivity(project)
    val file = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
    val service = ClangLanguageServiceProvider.getIfStarted(project)!!
    assertTrue(service.isActive)
    return service to file
  }

  /**
   * A CopyOnWriteArrayList lets the test read the list while bus handlers, which may run on other
   * threads, add to it. The returned list keeps filling for the rest of the test.
   */
  private fun collectNotifications(): List<Notification> = CopyOnWriteArrayList<Notification>().also { list ->
    ApplicationManager.getApplication().messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
      override fun notify(notification: Notification) {
        list.add(notification)
      }
    })
  }

  /**
   * A file not yet parsed counts as version 0, so parsedAfter(service, file, 0) waits for the
   * first parse, whose version is at least 1. There is no deadline: the loop waits until a newer
   * parse appears.
   */
  private fun parsedAfter(service: ClangLanguageService, file: VirtualFile, version: Int): ClangParseResponse {
    while ((service.getParsed(file)?.version ?: 0) <= version) Thread.sleep(50)
    return service.getParsed(file)!!
  }

  @Test
  fun `a syntax error in an opened file comes back as a diagnostic, and the recorded DFA tuples follow`() {
    // This recorded notification beside a.cpp carries one "Call" tuple with attributes "1" and
    // "2", which are expected back on the parse's DFA input.
    File(dir, "a.cpp.dfa.json").writeText(
      """{"jsonrpc": "2.0", "method": "clion/publishDFAInputTuples", "params": {"uri": "", "version": 0, "relationNames": ["Call"],
         "tuples": [{"relation": "Call", "function": "f", "attributes": ["1", "2"]}]}}""")
    val (service, file) = startAndOpen()

    val parsed = parsedAfter(service, file, 0)
    // The diagnostics arrive separately from the parse and are waited for up to 60 seconds.
    val diagnostics = parsed.diagnostics.get(60, TimeUnit.SECONDS).diagnostics
    // the compile command came from compile_commands.json through the workspace model (GREETING is defined, the compiler's own
    // include folders hold <cstddef>), and the stand-in
    // dropped the flags stock clangd rejects (no drv_ diagnostic)
    assertEquals(diagnostics.toString(), listOf("expected_expression", "invalid_token_after_toplevel_declarator"), diagnostics.map { it.code.left })
    assertEquals(listOf("1", "2"), parsed.dfaInput.get(10, TimeUnit.SECONDS).tuples!!.single().attributes)
  }

  @Test
  fun `killing clangd twice while a file is reparsed bans that file, not the one parsed, and the restarted server is told running and traced as set`() {
    // Banning is done only while this property is set, and the finally block clears it.
    System.setProperty("clion.clang.clangd.blacklist", "true")
    val notifications = collectNotifications()
    try {
      val (service, file) = startAndOpen()
      // The crash handler is reached only through the clangd implementation, hence the cast.
      val crashHandler = (service as ClangdLanguageService).crashHandler
      // tracing, set for the next clangd run
      type(File(dir, "clangd-trace.json").path)
      SetTraceFileAction().actionPerformed(AnActionEvent(project))
      File(dir, "b.cpp").writeText("int g() { return 1; }\n")
      val parsedFile = LocalFileSystem.getInstance().findFileByPath(File(dir, "b.cpp").path)!!
      EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(parsedFile)!!, project)
      // Each time a server reports running, its pid is recorded, so the last entry shows which
      // server the listener last heard from.
      val running = CopyOnWriteArrayList<Int>()
      service.messageBus.connect().subscribe(ClangServerListener.TOPIC, object : ClangServerListener {
        override fun onServerRunning() {
          running.add(service.serverPid)
        }
      })
      // One 60-second deadline is shared by every wait in the test.
      val deadline = System.currentTimeMillis() + 60_000
      for (crash in 1..2) {
        // both parses done: their diagnostics, highlightings and (none) DFA input came
        while ((service.getParsed(parsedFile) == null || crashHandler.hasPendingInteractions()) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertFalse(crashHandler.hasPendingInteractions())
        // clangd stops, a.cpp is edited: its reparse is pending when clangd dies
        val pid = service.serverPid
        // The clangd processes are the children of the server pid. They are stopped with SIGSTOP
        // so that the reparse caused by the edit stays pending rather than finishing.
        val clangd = ProcessHandle.of(pid.toLong()).get().children().toList()
        clangd.forEach { ProcessBuilder("kill", "-STOP", it.pid().toString()).start().waitFor() }
        FileDocumentManager.getInstance().getDocument(file)!!.insertString(0, "// edit $crash\n")
        // The processes are killed only once the crash handler shows the reparse as pending.
        while (!crashHandler.hasPendingInteractions() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        clangd.forEach { it.destroyForcibly() }
        // The round ends when a new pid exists and the listener has reported that same pid as
        // running.
        while ((service.serverPid == pid || running.lastOrNull() != service.serverPid) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(service.serverPid, running.lastOrNull())
      }
      // the ban's notification follows the ban
      while (!(service.isFileBanned(file.url) && notifications.any { file.path in it.content }) && System.currentTimeMillis() < deadline) Thread.sleep(50)
      assertTrue(service.isFileBanned(file.url))
      assertFalse(service.isFileBanned(parsedFile.url))
      assertTrue(notifications.toString(), notifications.any { file.path in it.content && parsedFile.path !in it.content })
      assertTrue(service.messagesHistory!!.outgoingMessages.any { "clion/reparse" in it.message })
    }
    finally {
      System.clearProperty("clion.clang.clangd.blacklist")
    }
  }

  @Test
  fun `a traced run's messages print and parse back equal, and its notifications load back, also from the files written as clangd stops`() {
    val clangdTrace = File(dir, "clangd-trace.json")
    // The trace path must be on the project before the service starts, since the startup sequence
    // below is where it is used.
    project.putUserData(ClangDaemonContext.TRACE_FILE_PATH, clangdTrace.path)
    val (service, file) = startAndOpen()
    // The test waits for the first diagnostics so that both histories hold a complete parse.
    parsedAfter(service, file, 0).diagnostics.get(60, TimeUnit.SECONDS)

    val messages = (service as ClangdLanguageService).messagesHistory!!
    // The history is printed from message 0 into a string, which is then parsed back.
    val printed = StringWriter().also { messages.print(PrintWriter(it), 0) }.toString()
    // clangd may still be talking: the printed messages are those logged up to the print
    val parsed = TraceClientServerHistory(StringReader(printed)).messages.map { it.kind to it.message }
    // Only a prefix of the live list is compared, as long as what was parsed back, because clangd
    // may add messages after the print.
    assertEquals(messages.messages.map { it.kind to it.message }.take(parsed.size), parsed)
    assertTrue(messages.outgoingMessages.any { "clion/reparse" in it.message })
    assertTrue(messages.incomingMessages.any { "clion/publishDiagnostics" in it.message })

    val environment = service.environmentHistory!!
    // The environment history is serialized with Gson and loaded back from the text.
    val loaded = TraceEnvironmentHistory.loadFromContent(Gson().toJson(environment))
    assertEquals(listOf(TraceNotification.Kind.Open), loaded.notifications.map { it.kind })
    assertEquals(environment.toString(), loaded.toString())

    // Stopping the provider makes the service write both histories next to the trace file.
    ClangLanguageServiceProvider.getProvider(project)!!.stop()
    assertTrue("clangd wrote its own trace", clangdTrace.readText().contains("traceEvents"))
    // the service wrote both histories beside it as it stopped
    val written = "${clangdTrace.path}.Clangd."
    assertTrue(TraceClientServerHistory(File(written + "messages.txt").reader()).outgoingMessages.any { "clion/reparse" in it.message })
    assertEquals(environment.toString(), File(written + "environment.txt").readText())
    assertEquals(environment.toString(), TraceEnvironmentHistory.loadFromFile(File(written + "environment.json")).toString())
  }

  @Test
  fun `an edit sent to clangd and not saved is an unsaved file of the remote workspace until it is saved`() {
    val (service, file) = startAndOpen()
    val workspace = service.context.remoteWorkspace
    val document = FileDocumentManager.getInstance().getDocument(file)!!
    // The edit changes the document without saving it, so the file becomes unsaved in the remote
    // workspace once the change reaches clangd.
    document.insertString(0, "// edited\n")
    val deadline = System.currentTimeMillis() + 30_000
    while (file.url !in workspace.unsavedFiles && System.currentTimeMillis() < deadline) Thread.sleep(50)
    // Exactly one unsaved file is expected, and the same file must be both opened remotely and
    // parsed.
    assertEquals(setOf(file.url), workspace.unsavedFiles)
    assertTrue(workspace.isOpenedRemotely(file.url) && workspace.isParsed(file.url))

    // Saving the document must empty the unsaved set. The second wait reuses the same 30-second
    // deadline.
    FileDocumentManager.getInstance().saveDocument(document)
    while (workspace.unsavedFiles.isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    assertEquals(emptySet<String>(), workspace.unsavedFiles)
  }

  @Test
  fun `the bug report action saves the indexer's report zip, with the state the paused indexer answered, and does nothing on Cancel`() {
    // The indexer is forced on before the service starts, so getIfStartedIndexer below finds it
    // running.
    ClangUtils.forceClangdIndexerOn(project)
    val notifications = collectNotifications()
    startAndOpen()
    val indexer = ClangLanguageServiceProvider.getProvider(project)!!.getIfStartedIndexer()!!
    // The pause must be confirmed within 30 seconds so that the saved state reads "paused: true".
    assertTrue(indexer.executeCommand(ClangIndexerCommand.PAUSE).get(30, TimeUnit.SECONDS))

    // Cancel neither saves nor reports an exception
    val log = java.util.logging.Logger.getLogger(ClangdReportBugAction::class.java.name)
    val reported = log.collectMessages()
    // The two lines answer the two actions in turn: the first reads Cancel and the second reads
    // Save Zip.
    type("Cancel", "Save Zip")
    ClangdReportBugAction().actionPerformed(AnActionEvent(project))
    assertEquals(emptyList<String>(), reported.toList()) // and the one report saved below is the second action's
    ClangdReportBugAction().actionPerformed(AnActionEvent(project))
    // The zip's path is taken from the one notification that reports it, after "saved to ".
    val zip = File(notifications.single { it.content.startsWith("The clangd report is saved to") }.content.substringAfter("saved to "))
    assertEquals("${project.name}_indexer_report.zip", zip.name)
    val entries = ZipFile(zip).use { file -> file.entries().toList().associate { it.name to String(file.getInputStream(it).readBytes()) } }
    // The zip is read into memory and then deleted, since it may lie outside the temp folder that
    // tearDown removes.
    zip.delete()
    assertEquals(setOf("indexer_log.txt", "indexer_server_state.txt"), entries.keys)
    assertTrue(entries.toString(), entries.getValue("indexer_server_state.txt").startsWith("paused: true\n"))
  }

  @Test
  fun `the indexer is on where the project folder's clangd settings switch it on`() {
    File(dir, ".idea").mkdir()
    // The settings file alone, with no service started, must switch the indexer on.
    File(dir, ".idea/clangd.xml").writeText(
      """<project version="4"><component name="ClangdSettings"><option name="indexerOn" value="true" /></component></project>""")
    assertTrue(ClangdSettings.getInstance(project).isIndexerOn)
  }

  @Test
  fun `the memory dump action shows what clangd answered`() {
    val notifications = collectNotifications()
    val (service, file) = startAndOpen()
    parsedAfter(service, file, 0).diagnostics.get(60, TimeUnit.SECONDS)

    ClionDebugDumpMemoryStat().actionPerformed(AnActionEvent(project))
    val dump = notifications.single { it.content.startsWith("clangd uses") }.content
    // The regex takes the number after "clangd uses" and before a unit word, and requires a
    // clangd_server line to follow; the number must be above 0.
    assertTrue(dump, Regex("""clangd uses (\d+\.\d+) \w+\n  clangd_server: """).find(dump)!!.groupValues[1].toDouble() > 0)
  }
}
