/*
 * Checks clangd diagnostics and completion from start to finish. Most tests run the host's
 * scripted commands on a temporary folder and keep only its "[clangd]" or "[completion]" lines.
 * One test runs the registered highlighting passes in-process on an editor that openParsed
 * returns, and one calls the diagnostic filter directly. Each instance gets its own folder and
 * project, and both are disposed of after each test. The class setup clears the unit-test property
 * before any test runs, so clangd starts as it does in the IDE.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd

import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.idea.runHost
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.progress.util.ProgressIndicatorBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.Trustworthiness
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import java.io.File
import java.nio.file.Files
import javax.swing.SwingUtilities

class ClangdBridgeImplTest {
  private val dir: File = Files.createTempDirectory("clangd-bridge").toFile()
  /**
   * The project is rooted at the temp folder, and the in-process tests resolve their files through
   * it.
   */
  private val project = Project(dir.path)

  @After
  fun tearDown() {
    project.dispose()
    dir.deleteRecursively()
  }

  companion object {
    /** The host runs as the IDE does, out of unit-test mode (in which clangd starts only for a test that starts it). */
    @JvmStatic
    @BeforeClass
    fun runAsTheHost() {
      System.clearProperty("idea.is.unit.test")
    }
  }

  /** The [clangd] lines the host prints for the arguments on the folder. */
  private fun host(folder: File, vararg args: String): List<String> = runHost(folder, *args).filter { it.startsWith("[clangd]") }

  @Test
  fun `an opened file shows the errors of its parse by its compile command through the registered annotator pass, none without a command`() {
    File(dir, "a.cpp").writeText("#ifndef GREETING\n#error no GREETING\n#endif\nint f( { return 0; }\n")
    // c.cpp names no standard: clangd parses it by the latest (C++20), a GNU dialect as its compiler has the GNU extensions
    File(dir, "c.cpp").writeText("auto twice(auto x) { return x + x; }\n")
    // Only a.cpp and c.cpp have entries. b.cpp, written below in a subfolder, has none.
    File(dir, "compile_commands.json").writeText(
      """[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -DGREETING=1 -c a.cpp"},
         {"directory": "${dir.path}", "file": "c.cpp", "command": "clang++ -c c.cpp"}]""")
    // The second host run is on this subfolder itself, which holds no compile_commands.json, so
    // b.cpp is parsed by no compile command.
    val outside = File(dir, "outside").apply { mkdir() }
    File(outside, "b.cpp").writeText("int f( { return 0; }\n")

    // GREETING came with the compile command: no #error, only the syntax errors of line 4 (and the end of the file)
    assertEquals(listOf("[clangd] a.cpp:4:10: ERROR: Expected expression",
                        "[clangd] a.cpp:5:1: ERROR: Expected ';' after top level declarator (fix available)"), host(dir, "open:a.cpp", "open:c.cpp"))
    // b.cpp is in no compile_commands.json: its errors are not shown
    assertEquals(emptyList<String>(), host(outside, "open:b.cpp"))
  }

  @Test
  fun `Clazy's checks and the IDE's own clang-tidy checks of an opened file are shown on the fly, the compiler's warnings once`() {
    File(dir, "q.cpp").writeText("struct S { S(); ~S(); int g() { return 1; } };\nstatic S s;\nbool less(unsigned u, int i) { return u < i; }\n")
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "q.cpp", "command": "clang++ -Wall -Wextra -c q.cpp"}]""")

    assertEquals(listOf("[clangd] q.cpp:1:27: WARNING: method 'g' can be made static", "[clangd] q.cpp:2:1: WARNING: non-POD static (S)",
                        "[clangd] q.cpp:3:41: WARNING: Comparison of integers of different signs: 'unsigned int' and 'int'"),
                 host(dir, "open:q.cpp"))
  }

  @Test
  fun `the passes run again in the same editor show each diagnostic once`() {
    File(dir, "a.cpp").writeText("int f( { return 0; }\n")
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    // The file is found through the local file system, which openParsed and the PSI lookup below
    // both need.
    val vf = LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!
    // openParsed returns only after the first parse's diagnostics have arrived, so the passes
    // below have results to collect.
    val editor = openParsed(project, vf)

    // as after an edit: the registered passes collect and apply once more
    repeat(2) {
      // The passes are created afresh in each round for the same file and the same editor, as the
      // daemon does after an edit.
      val passes = TextEditorHighlightingPassRegistrar.getInstance(project).createPasses(PsiManager.getInstance(project).findFile(vf)!!, editor)
      passes.forEach { it.collectInformation(ProgressIndicatorBase()) }
      // Applying to the editor runs on the event thread; invokeAndWait blocks until it is done, so
      // the second round starts only after the first has applied.
      SwingUtilities.invokeAndWait { passes.forEach { it.applyInformationToEditor() } }
    }
    // The file gives two diagnostics, the two syntax errors as in the first test. If the second
    // round added highlighters instead of replacing them, the count would be four.
    assertEquals(2, editor.markupModel.allHighlighters.size)
  }

  @Test
  fun `a file's first completion lists each item once, as the next one does`() {
    val text = "#include <string>\nint g() { return st; }\n"
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    val offset = text.indexOf("st;") + 2

    // Each complete command prints one "[completion]" line, so the destructuring takes the first
    // and the second run.
    val (first, next) = runHost(dir, "open:a.cpp", "complete:$offset", "complete:$offset").filter { it.startsWith("[completion]") }
    assertTrue(first, " std," in first)
    // Equal lines mean that the first completion, run right after opening, lists its items the
    // same way the repeated one does.
    assertEquals(next, first)
  }

  @Test
  fun `the errors of a file whose compile command is guessed are not shown, its warnings are`() {
    File(dir, "a.cpp").writeText("int f( { return 0; }\n")
    val psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByPath(File(dir, "a.cpp").path)!!)!!
    // The ranges are text offsets: 7..8 is the "{" and 4..5 is the "f" of "int f( {".
    val error = ClangDiagnostic("expected expression", HighlightSeverity.ERROR, TextRange(7, 8))
    val warning = ClangDiagnostic("unused parameter", HighlightSeverity.WARNING, TextRange(4, 5))

    // With a default Trustworthiness, both diagnostics come back, in their input order.
    assertEquals(listOf(error, warning), ClangdBridge.filterDiagnostics(psiFile, Trustworthiness(), listOf(error, warning)))
    // With Trustworthiness().with(2), the error is dropped and the warning is kept.
    assertEquals(listOf(warning), ClangdBridge.filterDiagnostics(psiFile, Trustworthiness().with(2), listOf(error, warning)))
  }
}
