/*
 * Checks that clangd supplies run markers for gtest-style TEST blocks, including one inside a
 * namespace and one whose brace opens on the next line. A temporary folder gets a.cpp with its own
 * TEST macro plus a compilation database. The two feature properties are turned on, and runHost
 * opens the file and prints the markers.
 */
package com.jetbrains.cidr.lang.testRunLineMarkers

import com.intellij.idea.runHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangTestRunLineMarkerProviderTest {
  companion object {
    init {
      // Set once when the class loads, before any test instance runs, and never cleared.
      System.setProperty("idea.is.unit.test", "false")
    }
  }

  private val dir: File = Files.createTempDirectory("clangd").toFile()
  private val keys = listOf("cidr.enable.testRunLineMarkers.useClangContributor", "cidr.enable.testRunLineMarkers.clangGoogleTestFrameworkSupport")

  @After
  fun tearDown() {
    // Clears the feature switches and deletes the folder after each test, so neither outlives it.
    keys.forEach { System.clearProperty(it) }
    dir.deleteRecursively()
  }

  @Test
  fun `the TESTs get their run markers from clangd on their own lines, also in a namespace`() {
    keys.forEach { System.setProperty(it, "true") }
    File(dir, "a.cpp").writeText("#define TEST(suite, name) class suite##_##name##_Test { void TestBody(); }; void suite##_##name##_Test::TestBody()\n" +
                                 "int add(int a, int b) { return a + b; }\n" +
                                 "TEST(Math, Adds) { add(1, 2); }\n" +
                                 "namespace checks {\n" +
                                 "TEST(Math, AddsZero) { add(1, 0); }\n" +
                                 "}\n" +
                                 "TEST(Math, AddsOne)\n" +
                                 "{\n" +
                                 "  add(1, 1);\n" +
                                 "}\n")
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")

    val printed = runHost(dir, "open:a.cpp", "RunMarkers")

    // Line numbers count from 1, and each marker shows only the first line of its TEST, so the
    // third stops at TEST(Math, AddsOne).
    assertEquals(listOf("[run marker] a.cpp:3: TEST(Math, Adds) { add(1, 2); }", "[run marker] a.cpp:5: TEST(Math, AddsZero) { add(1, 0); }",
                        "[run marker] a.cpp:7: TEST(Math, AddsOne)"),
                 printed.filter { it.startsWith("[run marker]") })
  }
}
