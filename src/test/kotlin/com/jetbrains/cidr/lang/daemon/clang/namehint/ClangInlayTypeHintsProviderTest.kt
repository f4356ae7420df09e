package com.jetbrains.cidr.lang.daemon.clang.namehint

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import com.jetbrains.cidr.lang.psi.OCFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

class ClangInlayTypeHintsProviderTest {
  private val dir: File = Files.createTempDirectory("clangd").toFile()
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `the type hint of an auto variable shows the deduced type`() {
    File(dir, "a.cpp").writeText("long f();\nvoid g() { auto x = f(); }\n")
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    ClangUtils.forceClangdOn(project)
    val service = ClangLanguageServiceProvider.getOrStart(project) as ClangdLanguageService
    val vf = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(vf)!!, project)
    service.notifyDocumentOpened(vf, EditorOpenRequestId(editor))

    val hint = service.requestInlayHints(vf).get(60, TimeUnit.SECONDS).single { it.kind == "type" }

    assertEquals("long", typeHint(PresentationFactory(editor), hint, OCFile(project, vf), project).toString())
  }
}
