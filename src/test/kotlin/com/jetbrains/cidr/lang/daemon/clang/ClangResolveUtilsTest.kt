/*
 * Runs the host on a temporary folder that holds sources and a compile_commands.json, and passes
 * it scripted commands: open a file, go to declaration at an offset, and dump resolve failures.
 * Each go-to result is printed as a "[goto]" line giving the source offset, the target file, its
 * 1-based line and the name. Each test writes its files into its own temp directory, which
 * tearDown deletes.
 */
package com.jetbrains.cidr.lang.daemon.clang

import com.intellij.idea.runHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class ClangResolveUtilsTest {
  companion object {
    /**
     * The property is set once, when the class loads, so it is already in place before any test
     * starts the host.
     */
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
  fun `go to declaration of a field lands on its declarator in the header the compile command includes`() {
    File(dir, "include").mkdir()
    // S exists only under WITH_S, so the expected result holds only if both -Iinclude and -DWITH_S
    // from the compile command reach the parse.
    File(dir, "include/s.h").writeText("#ifdef WITH_S\nstruct S {\n  int bar;\n};\n#endif\n")
    val text = "#include \"s.h\"\nint use(S s) { return s.bar; }\n"
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -Iinclude -DWITH_S -c a.cpp"}]""")
    val use = text.indexOf("bar;")

    val printed = runHost(dir, "open:a.cpp", "goto:$use")

    assertEquals(listOf("[goto] a.cpp:$use: s.h:3: bar"), printed.filter { it.startsWith("[goto]") })
  }

  @Test
  fun `a go to declaration clangd finds nothing for is listed by the resolve failures dump`() {
    File(dir, "a.cpp").writeText("int f() { return undeclared_name; }\n")
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    // The stats are collected only while this property is set; the finally block clears it so it
    // does not leak into the other tests in the JVM.
    System.setProperty("clion.clang.clangd.collect.resolve.stats", "true")
    try {
      // Offset 17 is where undeclared_name starts, right after "int f() { return ".
      val printed = runHost(dir, "open:a.cpp", "goto:17", "ClionDebugDumpResolveFailures")

      // Only the three lines from the dump's header on are compared, so anything the host prints
      // before or after the dump is ignored.
      assertEquals(listOf("[editor] Failed clang resolve stats", "Failed 1 references:", " - undeclared_name (1) at ${dir.path}/a.cpp:0:17[17]"),
                   printed.dropWhile { !it.startsWith("[editor] Failed") }.take(3))
    }
    finally {
      System.clearProperty("clion.clang.clangd.collect.resolve.stats")
    }
  }

  @Test
  fun `go to declaration of a typedef, a using alias and an enum type lands on their declarators`() {
    val text = "typedef int Count;\nusing Length = double;\nenum Shade { Light, Dark };\nCount c; Length l; Shade s;\n"
    File(dir, "a.cpp").writeText(text)
    File(dir, "compile_commands.json").writeText("""[{"directory": "${dir.path}", "file": "a.cpp", "command": "clang++ -c a.cpp"}]""")
    // These are the offsets of the three uses on the last line, and each becomes one goto command.
    val (count, length, shade) = listOf("Count c", "Length l", "Shade s").map { text.indexOf(it) }

    val printed = runHost(dir, "open:a.cpp", "goto:$count", "goto:$length", "goto:$shade")

    assertEquals(listOf("[goto] a.cpp:$count: a.cpp:1: Count", "[goto] a.cpp:$length: a.cpp:2: Length", "[goto] a.cpp:$shade: a.cpp:3: Shade"),
                 printed.filter { it.startsWith("[goto]") })
  }
}
