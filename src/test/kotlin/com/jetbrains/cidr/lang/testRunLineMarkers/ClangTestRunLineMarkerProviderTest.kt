package com.jetbrains.cidr.lang.testRunLineMarkers

import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import com.jetbrains.cidr.lang.psi.OCFile
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

class ClangTestRunLineMarkerProviderTest {
  private val dir: File = Files.createTempDirectory("clangd").toFile()
  private val project = Project(dir.path)
  private val keys = listOf("cidr.enable.testRunLineMarkers.useClangContributor", "cidr.enable.testRunLineMarkers.clangGoogleTestFrameworkSupport")

  @After
  fun tearDown() {
    keys.forEach { System.clearProperty(it) }
    project.dispose()
    dir.deleteRecursively()
  }

  @Test
  fun `a TEST gets its run marker from clangd`() {
    keys.forEach { System.setProperty(it, "true") }
    val text = "#define TEST(suite, name) class suite##_##name##_Test { void TestBody(); }; void suite##_##name##_Test::TestBody()\n" +
               "int add(int a, int b) { return a + b; }\n" +
               "TEST(Math, Adds) { add(1, 2); }\n"
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    ClangUtils.forceClangdOn(project)
    val service = ClangLanguageServiceProvider.getOrStart(project) as ClangdLanguageService
    val vf = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    service.notifyDocumentOpened(vf, EditorOpenRequestId(EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(vf)!!, project)))
    while (service.getParsed(vf) == null) Thread.sleep(50)
    service.getParsed(vf)!!.diagnostics.get(60, TimeUnit.SECONDS)
    val file = OCFile(project, vf)
    val contributor = ExtensionPointName<RunLineMarkerContributor>("com.intellij.runLineMarkerContributor").extensionList
      .single { it is ClangTestRunLineMarkerProvider }

    assertNotNull(contributor.getInfo(file.findElementAt(text.indexOf("TEST(Math"))!!))
    assertNull(contributor.getInfo(file.findElementAt(text.indexOf("int add"))!!))
  }
}
