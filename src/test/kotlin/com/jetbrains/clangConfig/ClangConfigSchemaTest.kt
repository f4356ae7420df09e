/*
 * Tests the clang configuration schemas by writing config text into a temporary directory, looking
 * the file up through LocalFileSystem and collecting the problems JsonSchemaService reports for
 * it. One test feeds hand-written text with a known fault. The other checks that the configs
 * clang-format and clang-tidy dump pass cleanly, so those tools must be on the path.
 */
package com.jetbrains.clangConfig

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangConfigSchemaTest {
  /**
   * JUnit 4 builds a new instance for each test, so each test gets its own temporary directory.
   */
  private val dir = Files.createTempDirectory("schemas").toFile()
  private val schemas = JsonSchemaService(Project(dir.path))

  /**
   * Overwrites any earlier file of that name; the !! fails the test if the written file can't be
   * found.
   */
  private fun problems(name: String, text: String): List<String> =
    schemas.validate(LocalFileSystem.getInstance().findFileByIoFile(File(dir, name).apply { writeText(text) })!!)

  /**
   * Only standard output is read; the exit code and standard error are ignored.
   */
  private fun dump(vararg command: String): String = ProcessBuilder(*command).start().inputStream.bufferedReader().readText()

  @Test
  fun `a clang-format key of the wrong type is reported`() {
    // "wide" is not a number, so exactly one problem is expected, and its text is the failure
    // message.
    val problems = problems(".clang-format", "BasedOnStyle: LLVM\nIndentWidth: wide\n")
    assertEquals(1, problems.size)
    assertTrue(problems[0], problems[0].contains("IndentWidth"))
  }

  @Test
  fun `what clang-format and clang-tidy write out passes their schemas`() {
    assertEquals(emptyList<String>(), problems("_clang-format", dump("clang-format", "--style=Google", "--dump-config")))
    // QualifierOrder is written only with QualifierAlignment: Custom; clang-format 14 takes a boolean for AfterControlStatement
    assertEquals(emptyList<String>(), problems("_clang-format", dump("clang-format", "--style={QualifierAlignment: Custom}", "--dump-config")))
    assertEquals(emptyList<String>(), problems(".clang-format", "BraceWrapping:\n  AfterControlStatement: true\n"))
    // -checks=* puts every check into the dumped config.
    assertEquals(emptyList<String>(), problems(".clang-tidy", dump("clang-tidy", "--dump-config", "-checks=*")))
    assertEquals(2, problems(".clang-tidy", "Checks: '*'\nUseColor: 5\nSystemHeaders: true\n").size)
  }
}
