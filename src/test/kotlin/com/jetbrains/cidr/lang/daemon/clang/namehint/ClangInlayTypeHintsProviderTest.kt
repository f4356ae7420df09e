/*
 * Runs a host on a two-line a.cpp with the "open:a.cpp" and "InlayHints" steps. It expects exactly
 * one inlay line: the deduced type long of the auto variable x.
 */
package com.jetbrains.cidr.lang.daemon.clang.namehint

import com.intellij.idea.runHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangInlayTypeHintsProviderTest {
  companion object {
    init {
      System.setProperty("idea.is.unit.test", "false")
    }
  }

  private val dir: File = Files.createTempDirectory("clangd").toFile()

  @After
  fun tearDown() {
    dir.deleteRecursively()
  }

  @Test
  fun `the type hint of an auto variable shows the deduced type`() {
    val text = "long f();\nvoid g() { auto x = f(); }\n"
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")

    val printed = runHost(dir, "open:a.cpp", "InlayHints")

    // x is at offset 26, so the expected position is 27, right after the name.
    assertEquals(listOf("[inlay] a.cpp:${text.indexOf("x =") + 1}: long"), printed.filter { it.startsWith("[inlay]") })
  }
}
