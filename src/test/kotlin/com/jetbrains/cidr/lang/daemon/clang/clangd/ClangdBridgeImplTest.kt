package com.jetbrains.cidr.lang.daemon.clang.clangd

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangErrorsAnnotatorPass
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.AdvancedClangIdeFacadeImpl
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness
import com.jetbrains.cidr.lang.daemon.clang.clangd.startup.ClangLanguageServiceStartupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangdBridgeImplTest {
  private val dir: File = Files.createTempDirectory("clangd-bridge").toFile()
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `the main clangd asks the IDE through the advanced facade, which gives it a-cpp's compile command, and the pass shows its errors`() {
    File(dir, "a.cpp").writeText("#ifndef GREETING\n#error no GREETING\n#endif\nint f( { return 0; }\n")
    File(dir, "compile_commands.json").writeText(
      """[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -DGREETING=1 -c a.cpp"}]""")
    ClangUtils.forceClangdOn(project)
    ClangLanguageServiceStartupActivity.runStartupActivity(project)
    val file = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    val editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)
    val service = ClangLanguageServiceProvider.getIfStarted(project)!!
    assertTrue(service.clangIdeFacade.javaClass.name, service.clangIdeFacade is AdvancedClangIdeFacadeImpl)
    while (service.getParsed(file) == null) Thread.sleep(50)

    val registrar = TextEditorHighlightingPassRegistrar()
    ApplicationManager.getApplication().getService(ClangdBridgeInterface::class.java).registerAnnotatorPassFactories(registrar, 1, 2)
    val pass = registrar.createPasses(PsiManager.getInstance(project).findFile(file)!!, editor).filterIsInstance<ClangErrorsAnnotatorPass>().first()
    pass.collectInformation(ProgressIndicatorBase())
    pass.applyInformationToEditor()
    // GREETING came with the compile command: no #error, only the syntax errors of line 4 (and the end of the file)
    assertEquals(listOf(HighlightSeverity.ERROR to 3, HighlightSeverity.ERROR to 4),
                 pass.diagnostics.map { it.severity to editor.document.getLineNumber(it.range!!.startOffset) })
    assertEquals(2, editor.markupModel.allHighlighters.size)
  }

  @Test
  fun `the errors of a file whose compile command is guessed are not shown, its warnings are`() {
    File(dir, "a.cpp").writeText("int f( { return 0; }\n")
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!)!!
    val error = ClangDiagnostic("expected expression", HighlightSeverity.ERROR, TextRange(7, 8))
    val warning = ClangDiagnostic("unused parameter", HighlightSeverity.WARNING, TextRange(4, 5))

    assertEquals(listOf(error, warning), ClangdBridge.filterDiagnostics(psiFile, Trustworthiness(), listOf(error, warning)))
    assertEquals(listOf(warning), ClangdBridge.filterDiagnostics(psiFile, Trustworthiness().with(2), listOf(error, warning)))
  }
}
