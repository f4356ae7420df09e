/*
 * Runs Inspect Code over a temporary project with one compiled C++ file and checks that the only
 * problem reported is that member function g can be static. The folder and compile database are
 * written when the test instance is built, and the project is disposed after each test.
 */
package com.jetbrains.cidr.lang.inspections

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.actions.CodeInspectionAction
import com.intellij.codeInspection.ex.InspectionManagerEx
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class MemberFunctionCanBeStaticInspectionTest {
  private val dir = Files.createTempDirectory("tidy").toFile().canonicalFile.apply {
    File(this, "a.cpp").writeText("struct S { int x; int g() { return 1; } };\n")
    File(this, "compile_commands.json").writeText("""[{"directory": "$path", "file": "a.cpp", "command": "clang++ -std=c++17 -c a.cpp"}]""")
  }
  private val project = Project(dir.path).also { ClangUtils.forceClangdOn(it) }

  @After
  fun tearDown() = project.dispose()

  // Inspect Code on the folder: the stateless indexer's clang-tidy run reports the vendor check under its inspection
  @Test
  fun `inspect code reports a member function that can be static`() {
    // The data-flow inspection is turned off so that its findings cannot join the problems map,
    // whose keys must be exactly one inspection.
    InspectionProjectProfileManager.getInstance(project).currentProfile.setToolEnabled("OCDFAInspection", false)
    // The data context answers null for every key.
    CodeInspectionAction("Inspect Code", "Inspection").actionPerformed(AnActionEvent(project, DataContext { null }))
    val problems = (InspectionManager.getInstance(project) as InspectionManagerEx).lastContext!!.problems
    assertEquals(listOf("MemberFunctionCanBeStaticInspection"), problems.keys.toList())
    // a.cpp has a single line, so the reported line number 0 is that line; the element text is the
    // method name.
    assertEquals(listOf("0 g: method 'g' can be made static"),
                 problems.getValue("MemberFunctionCanBeStaticInspection").map { "${it.lineNumber} ${it.psiElement.getText()}: ${it.descriptionTemplate}" })
  }
}
