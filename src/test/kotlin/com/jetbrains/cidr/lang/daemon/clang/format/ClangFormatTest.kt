package com.jetbrains.cidr.lang.daemon.clang.format

import com.intellij.application.options.CodeStyle
import com.intellij.idea.runHost
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId
import com.jetbrains.clangFormat.ClangFormatUtils
import com.jetbrains.clangFormat.settings.ClangFormatSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangFormatTest {
  companion object {
    init {
      System.setProperty("idea.is.unit.test", "false")
    }
  }

  /**
   * canonicalFile resolves symlinks and relative parts. The paths written into
   * compile_commands.json and looked up by findFileByPath are therefore canonical.
   */
  private val dir: File = Files.createTempDirectory("clang-format").toFile().canonicalFile
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  /**
   * Overwrites all three files, so each test's contents stand alone.
   */
  private fun writeProject(clangFormat: String, text: String) {
    File(dir, ".clang-format").writeText(clangFormat)
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
  }

  private fun open(text: String): com.intellij.psi.PsiFile {
    // open always writes an LLVM style with IndentWidth 3; only the source text varies.
    writeProject("BasedOnStyle: LLVM\nIndentWidth: 3\n", text)
    ClangUtils.forceClangdOn(project)
    ClangFormatUtils.setFindClangFormatProviderInTest(true)
    val service = ClangLanguageServiceProvider.getOrStart(project)!!
    val file = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    service.notifyDocumentOpened(file, EditorOpenRequestId(EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project)))
    // The PSI file is what the code-style lookups below take.
    return PsiManager.getInstance(project).findFile(file)!!
  }

  @Test
  fun `Reformat Code on a file under a clang-format with IndentWidth 3 re-indents it`() {
    // The source has no indentation at all, so every indent in the result comes from IndentWidth
    // 3: three spaces at depth 1 and six at depth 2.
    writeProject("BasedOnStyle: LLVM\nIndentWidth: 3\n", "int main() {\nif (true) {\nreturn 0;\n}\n}\n")

    val printed = runHost(dir, "open:a.cpp", "ReformatCode")

    // The five lines after the "[reformat] a.cpp:" header. If the header is missing, the list is
    // empty and the comparison fails.
    val formatted = printed.dropWhile { it != "[reformat] a.cpp:" }.drop(1).take(5)
    assertEquals(listOf("int main() {", "   if (true) {", "      return 0;", "   }", "}"), formatted)
  }

  @Test
  fun `the code-style widget links a clang-format with a bad value`() {
    // "three" is not a number, yet the widget must still offer all three actions.
    writeProject("IndentWidth: three\n", "int main() { return 0; }\n")

    val printed = runHost(dir, "open:a.cpp")

    // Only the widget's lines are compared, and exactly one is expected.
    assertEquals(listOf("[status bar] CodeStyleStatusBarWidget: ClangFormat [Open .clang-format for a.cpp; " +
                        "View Effective ClangFormat Options for a.cpp; Disable ClangFormat]"),
                 printed.filter { it.startsWith("[status bar] CodeStyleStatusBarWidget") })
  }

  @Test
  fun `pressing the code-style widget's open action prints the clang-format, its disable action switches ClangFormat off`() {
    writeProject("BasedOnStyle: LLVM\nIndentWidth: 3\n", "int main() { return 0; }\n")

    // Actions are pressed by their shown text, in script order: open first, then disable.
    val printed = runHost(dir, "open:a.cpp", "press:Open .clang-format for a.cpp", "press:Disable ClangFormat")

    // From the first "[editor]" line: the file-name header, then both lines of the .clang-format.
    assertEquals(listOf("[editor] .clang-format", "BasedOnStyle: LLVM", "IndentWidth: 3"), printed.dropWhile { !it.startsWith("[editor]") }.take(3))
    // After Disable, the widget's last line offers Enable instead.
    assertTrue(printed.last { it.startsWith("[status bar] CodeStyleStatusBarWidget") }.endsWith("Enable ClangFormat]"))
  }

  @Test
  fun `the status-bar action shows the effective configuration`() {
    val psi = open("int main() { return 0; }\n")
    // ClangFormat is enabled on the project settings before the file's settings are read.
    CodeStyle.getSettings(project).getCustomSettings(ClangFormatSettings::class.java).ENABLED = true
    // The file's settings are expected to be the transient kind, whose modifier supplies the
    // status-bar contributor.
    val settings = CodeStyle.getSettings(psi) as TransientCodeStyleSettings
    // An indent of 3 here can only come from the .clang-format.
    assertEquals(3, settings.getLanguageIndentOptions(psi.getLanguage()).INDENT_SIZE)
    val actions = settings.modifier!!.getStatusBarUiContributor(settings)!!.getActions(psi)!!
    assertEquals(listOf("Open .clang-format for a.cpp", "View Effective ClangFormat Options for a.cpp", "Disable ClangFormat"),
                 actions.map { it.templatePresentation.text })
    // Index 1 is "View Effective ClangFormat Options", which opens an editor with the options.
    actions[1].actionPerformed(AnActionEvent(project))
    val shown = FileEditorManager.getInstance(project).selectedEditor!!.file!!
    // The effective options list aligns the values, hence the run of spaces before 3.
    assertTrue(String(shown.contentsToByteArray()), String(shown.contentsToByteArray()).contains("IndentWidth:     3"))
  }
}
