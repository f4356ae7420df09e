/*
 * Checks module map resolution in a temporary project. project() writes a map with a top module,
 * an explicit submodule and an umbrella submodule with wildcard children, three headers, main.c
 * and a compilation database whose command carries the given switches. The tests find the module
 * of a header, find a module by name and walk a module's visible submodules and exports, each
 * against the single configuration built from that database.
 */
package com.jetbrains.cidr.lang.modulemap

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapResolveService
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class ModuleMapResolveServiceTest {
  @get:Rule
  val tmp = TemporaryFolder()

  private fun project(vararg switches: String): Project {
    val dir = tmp.root
    fun file(path: String, text: String) = File(dir, path).apply { parentFile.mkdirs(); writeText(text) }
    file("inc/module.modulemap", """
      // the library's modules
      module Foo {
        header "foo.h"
        explicit module Bar { header "bar/bar.h" export Parts }
        module Parts [system] { umbrella "parts" module * { export * } }
      }
      """.trimIndent())
    file("inc/foo.h", "int foo(void);\n")
    file("inc/bar/bar.h", "int bar(void);\n")
    file("inc/parts/wheel.h", "int wheel(void);\n")
    file("main.c", "#include \"foo.h\"\n#include \"bar/bar.h\"\n#include \"parts/wheel.h\"\nint main(void) { return foo() + bar() + wheel(); }\n")
    // Each argument is quoted and joined with commas into a JSON array body, e.g.
    // "clang","-fmodules","-I","inc","-c","main.c".
    val arguments = (listOf("clang") + switches + listOf("-I", "inc", "-c", "main.c")).joinToString(",") { "\"$it\"" }
    file("compile_commands.json", """[{"directory": "$dir", "file": "main.c", "arguments": [$arguments]}]""")
    return Project(dir.path)
  }

  private fun header(path: String) = LocalFileSystem.getInstance().findFileByIoFile(File(tmp.root, path))!!

  @Test
  fun `the service finds the module of each header under a module map that clang builds`() {
    val project = project("-fmodules")
    // Clang builds the modules first, with its cache inside the temporary folder, so the names
    // expected below come from a map clang accepts.
    val clang = ProcessBuilder("clang", "-fmodules", "-fmodules-cache-path=${tmp.root}/cache", "-fsyntax-only", "-I", "inc", "main.c")
      .directory(tmp.root).redirectErrorStream(true).start()
    assertEquals(clang.inputStream.readAllBytes().decodeToString(), 0, clang.waitFor())

    val configuration = OCWorkspace.getInstance(project).configurations.single()
    val service = ModuleMapResolveService.getInstance(project)
    assertEquals("Foo", service.findModule(header("inc/foo.h"), configuration)?.qualifiedName)
    assertEquals("Foo.Bar", service.findModule(header("inc/bar/bar.h"), configuration)?.qualifiedName)
    // wheel.h falls under the wildcard module of the umbrella folder parts, which takes the
    // header's base name.
    assertEquals("Foo.Parts.wheel", service.findModule(header("inc/parts/wheel.h"), configuration)?.qualifiedName)
    // main.c lies under no module map, so it has no module.
    assertNull(service.findModule(header("main.c"), configuration))
  }

  @Test
  fun `a module map the command names by a path relative to its folder is read from there`() {
    val project = project("-fmodules", "-fmodule-map-file=extra/extra.modulemap")
    File(tmp.root, "extra").mkdirs()
    // The map is written after project() returns but before the configuration is read. It is found
    // through its path relative to the command's directory.
    File(tmp.root, "extra/extra.modulemap").writeText("module Extra { header \"extra.h\" }\n")
    File(tmp.root, "extra/extra.h").writeText("int extra(void);\n")
    val configuration = OCWorkspace.getInstance(project).configurations.single()
    assertEquals("Extra", ModuleMapManager.getInstance(project).findModule("Extra", configuration)?.qualifiedName)
  }

  @Test
  fun `walking a module visits its non-explicit submodules and its exports, only where modules are on`() {
    val project = project("-fmodules")
    val configuration = OCWorkspace.getInstance(project).configurations.single()
    val service = ModuleMapResolveService.getInstance(project)
    // Collects the qualified name of every visited module and sorts the list, so visit order does
    // not matter.
    fun walk(name: String) = mutableListOf<String>().also { visited ->
      service.processModules(name, ModuleMapResolveService.ProcessingState(configuration)) { visited.add(it.qualifiedName) }
    }.sorted()
    // Foo.Bar is explicit, so a walk from Foo skips it; a walk from Foo.Bar adds Parts because Bar
    // exports it, and Parts brings its wheel child.
    assertEquals(listOf("Foo", "Foo.Parts", "Foo.Parts.wheel"), walk("Foo"))
    assertEquals(listOf("Foo.Bar", "Foo.Parts", "Foo.Parts.wheel"), walk("Foo.Bar"))

    // Removes "-fmodules" together with the comma after it in the arguments array, then reloads so
    // the workspace sees the plain command.
    File(tmp.root, "compile_commands.json").writeText(File(tmp.root, "compile_commands.json").readText().replace("\"-fmodules\",", ""))
    OCWorkspace.getInstance(project).reload()
    val plain = OCWorkspace.getInstance(project).configurations.single()
    assertNull(ModuleMapManager.getInstance(project).findModule("Foo", plain))
    assertNull(service.findModule(header("inc/foo.h"), plain))
  }
}
