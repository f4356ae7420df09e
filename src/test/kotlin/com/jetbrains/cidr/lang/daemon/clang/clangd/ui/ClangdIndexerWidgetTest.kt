/*
 * A status-bar widget test that runs a real clangd indexing pass over four source files. A
 * collector coroutine records every state the widget's indexerStateFlow emits into a list. The
 * test then starts the indexer, points it at the folder and waits for it to go idle. It checks
 * both the recorded states and the widget's final state and tooltip. tearDown cancels the
 * collector's scope first, then stops the indexer, disposes the project and deletes the folder.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.WindowManager
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.IndexerState as ServerIndexerState
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangdIndexingTaskId
import icons.CidrLangIcons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

class ClangdIndexerWidgetTest {
  private val dir: File = Files.createTempDirectory("clangd-index").toFile()
  private val project = Project(dir.path)
  /**
   * Cancelling this scope in tearDown ends the collect loop, which otherwise never returns.
   */
  private val scope = CoroutineScope(Dispatchers.Default)

  @After
  fun tearDown() {
    scope.cancel()
    // The provider may be absent, so the safe call skips stopping the indexer.
    ClangLanguageServiceProvider.getProvider(project)?.stopIndexer()
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `the status-bar widget shows indexing progress while clangd indexes the folder, and idle after`() {
    // f1.cpp to f4.cpp each include <vector>, which gives the indexer enough work to report
    // progress.
    val sources = (1..4).map { i -> File(dir, "f$i.cpp").apply { writeText("#include <vector>\nint f$i(std::vector<int> v) { return v.size(); }\n") } }
    // The prefix and suffix wrap the entries into a JSON array with one compile command per file.
    File(dir, "compile_commands.json").writeText(sources.joinToString(",", "[", "]") {
      """{"directory": "${dir.path}", "file": "${it.name}", "command": "clang++ -c ${it.name}"}"""
    })
    ClangUtils.forceClangdOn(project)
    ClangUtils.forceClangdIndexerOn(project)
    val statusBar = WindowManager.getInstance().getStatusBar(project)!!
    // The widgets must be created before getWidget can find this one.
    statusBar.createWidgets()
    val widget = statusBar.getWidget(ClangdIndexerWidgetFactory.ID) as ClangdIndexerWidget
    // The collector adds from a coroutine thread while the test thread reads, hence a
    // copy-on-write list.
    val states = CopyOnWriteArrayList<IndexerState>()
    // With Dispatchers.Unconfined the collector starts in the calling thread until its first
    // suspension, so it is subscribed before the indexer starts.
    scope.launch(Dispatchers.Unconfined) { widget.indexerStateFlow.collect { states.add(it) } }

    val indexer = ClangLanguageServiceProvider.getProvider(project)!!.getOrStartIndexer() as ClangdIndexerService
    Thread.sleep(500) // the widget connects to the started indexer in its coroutine scope
    indexer.notifySetCDB(setOf(LocalFileSystem.getInstance().findFileByIoFile(dir)!!))
    val deadline = System.currentTimeMillis() + 60_000
    // The first wait is only for an indexing state to appear, polling every 10 ms.
    while (states.none { it.task == ClangdIndexingTaskId.indexing } && System.currentTimeMillis() < deadline) Thread.sleep(10)
    indexer.waitUntilIdle(60_000)
    Thread.sleep(100)

    val progress = states.filter { it.task == ClangdIndexingTaskId.indexing }
    // Identity comparison: each indexing state must carry the in-progress icon object itself.
    assertTrue(states.toString(), progress.isNotEmpty() && progress.all { it.icon === CidrLangIcons.ClangdIndexerInProgress })
    assertTrue(states.toString(), progress.any { it.percentage > 0.0 })
    assertEquals(ServerIndexerState.Idle, indexer.state)
    // When idle, the widget shows no task, the ready icon and the ready tooltip.
    assertEquals(null, widget.state().task)
    assertEquals(CidrLangIcons.ClangdIndexerReady, widget.state().icon)
    assertTrue(widget.createToolTipText(), widget.createToolTipText().endsWith("Indexer is ready"))
  }
}
