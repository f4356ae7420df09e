package com.jetbrains.cidr.lang.daemon.clang.clangd

import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

class ClangdServiceTest {
  private val dir: File = Files.createTempDirectory("clangd").toFile()
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `a syntax error in an opened file comes back as a diagnostic, and the recorded DFA tuples follow`() {
    File(dir, "a.cpp").writeText("#ifndef GREETING\n#error no GREETING\n#endif\nint f( { return 0; }\n")
    File(dir, "compile_commands.json").writeText(
      """[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -DGREETING=\"hi there\" -c a.cpp"}]""")
    File(dir, "a.cpp.dfa.json").writeText(
      """{"jsonrpc": "2.0", "method": "clion/publishDFAInputTuples", "params": {"uri": "", "version": 0, "relationNames": ["Call"],
         "tuples": [{"relation": "Call", "function": "f", "attributes": ["1", "2"]}]}}""")
    ClangUtils.forceClangdOn(project)

    val service = ClangLanguageServiceProvider.getOrStart(project) as ClangdLanguageService
    assertTrue(service.isActive)
    val file = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
    service.notifyDocumentOpened(file, EditorOpenRequestId(editor))
    while (service.getParsed(file) == null) Thread.sleep(50)
    val parsed = service.getParsed(file)!!
    val diagnostics = parsed.diagnostics.get(60, TimeUnit.SECONDS).diagnostics
    // the compile command came from compile_commands.json through the workspace model (GREETING is defined), and the stand-in
    // dropped the flags stock clangd rejects (no drv_ diagnostic)
    assertEquals(diagnostics.toString(), listOf("expected_expression", "invalid_token_after_toplevel_declarator"), diagnostics.map { it.code.left })
    assertEquals(listOf("1", "2"), parsed.dfaInput.get(10, TimeUnit.SECONDS).tuples!!.single().attributes)
  }
}
