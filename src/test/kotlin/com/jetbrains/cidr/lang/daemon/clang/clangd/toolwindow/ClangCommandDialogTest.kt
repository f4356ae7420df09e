/*
 * Checks that the command dialog action sends a typed request to a running clangd and opens the
 * answer in an editor. The dialog reads its answers from System.in, which tearDown restores along
 * with disposing of the project and deleting the folder.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayInputStream
import java.io.File
import java.nio.file.Files

class ClangCommandDialogTest {
  private val dir: File = Files.createTempDirectory("clangd-command").toFile()
  private val project = Project(dir.path)
  private val input = System.`in`

  @After
  fun tearDown() {
    System.setIn(input)
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `the command dialog sends the request typed to clangd and shows its answer`() {
    ClangUtils.forceClangdOn(project)
    // The service is started first so the dialog has a running clangd to send the request to.
    ClangLanguageServiceProvider.getOrStart(project)!!
    // a blank method doesn't pass the validation: the dialog asks again
    System.setIn(ByteArrayInputStream("true\n\n\ntrue\n\$/memoryUsage\n\n".toByteArray()))
    ShowClangCommandDialogAction().actionPerformed(AnActionEvent(project))

    val deadline = System.currentTimeMillis() + 30_000
    // The answer opens asynchronously, so the test polls for up to 30 seconds for an open file.
    while (FileEditorManager.getInstance(project).openFiles.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    // Exactly one file must be open: an in-memory file named after the method, holding the answer.
    val answer = FileEditorManager.getInstance(project).openFiles.single() as LightVirtualFile
    assertEquals("\$/memoryUsage", answer.name)
    assertTrue(answer.content.toString(), "\"_total\"" in answer.content && "\"clangd_server\"" in answer.content)
  }
}
