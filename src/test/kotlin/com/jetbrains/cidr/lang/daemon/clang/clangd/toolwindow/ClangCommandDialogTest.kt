package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.TextFieldWithStoredHistory
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.Component
import java.awt.Container
import java.io.File
import java.nio.file.Files

class ClangCommandDialogTest {
  private val dir: File = Files.createTempDirectory("clangd-command").toFile()
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  private fun methodField(component: Component): TextFieldWithStoredHistory? =
    component as? TextFieldWithStoredHistory ?: (component as? Container)?.components?.firstNotNullOfOrNull { methodField(it) }

  @Test
  fun `the command dialog sends a request to clangd and shows its answer`() {
    ClangUtils.forceClangdOn(project)
    ClangLanguageServiceProvider.getOrStart(project)!!
    val dialog = ClangCommandDialog(project)

    methodField(dialog.contentPane)!!.setText("")
    dialog.clickDefaultButton() // a blank method doesn't pass the validation
    assertEquals(0, FileEditorManager.getInstance(project).openFiles.size)

    methodField(dialog.contentPane)!!.setText("\$/memoryUsage")
    dialog.clickDefaultButton()
    val deadline = System.currentTimeMillis() + 30_000
    while (FileEditorManager.getInstance(project).openFiles.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
    val answer = FileEditorManager.getInstance(project).openFiles.single() as LightVirtualFile
    assertEquals("\$/memoryUsage", answer.name)
    assertTrue(answer.content.toString(), "\"_total\"" in answer.content && "\"clangd_server\"" in answer.content)
  }
}
