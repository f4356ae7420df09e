/*
 * Runs the OCDFAInspection from the project's current profile on resource files. Each problem
 * becomes "line:offset description [fix texts]", with lines counted from 0. The tests cover a
 * repeated condition, one condition implied by another, a write that is never read, and a file
 * without tuples. They also check that the DFA input is keyed by function, with global tuples
 * under null.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.psi.PsiManager
import com.intellij.rml.dfa.atttributes.Attribute
import com.intellij.rml.dfa.atttributes.Location
import com.intellij.codeInspection.LocalInspectionTool
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class OCDFAInspectionRunnerTest {
  // int f(int x) { if (x > 0) { if (x > 0) return 1; } return 0; }   and its tuples in a.cpp.dfa.json
  private val folder = File(javaClass.getResource("/dfa/a.cpp")!!.toURI()).parentFile
  /**
   * clangd is forced on before any file is looked up in the project.
   */
  private val project = Project(folder.path).also { ClangUtils.forceClangdOn(it) }

  // runs the registered DFA inspection on the file: line, text and fixes of each problem
  private fun inspect(name: String): List<String> {
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(File(folder, name))!!)!!
    val holder = ProblemsHolder(InspectionManager.getInstance(project), file, true)
    // The tool is looked up by its short name and unwrapped so its visitor can be built directly.
    val tool = InspectionProfileManager.getInstance(project).currentProfile.getUnwrappedTool("OCDFAInspection", file) as LocalInspectionTool
    // The visitor is built for on-the-fly mode and given the file element only.
    file.accept(tool.buildVisitor(holder, true))
    return holder.results.map { "${it.lineNumber}:${it.psiElement.getTextOffset()} ${it.descriptionTemplate} ${it.fixes.map { f -> f.getText() }}" }
  }

  @After
  fun tearDown() = project.dispose()

  @Test
  fun repeatedConditionIsReportedAlwaysTrue() {
    // Offset 32 is the inner "x > 0".
    assertEquals(listOf("0:32 Condition is always true [Replace the condition with 'true']"), inspect("a.cpp"))
  }

  /**
   * In d.cpp, offset 43 is the inner "v < 5", which the outer "v < 0" makes always true.
   */
  @Test
  fun twoConditionsOnOneVariableKeepTheirOwnNumbers() {
    // int g(int v) { int t = 0; if (v < 0) { if (v < 5) t = 1; } return t; }   in d.cpp: v < 0 implies v < 5
    assertEquals(listOf("0:43 Condition is always true [Replace the condition with 'true']"), inspect("d.cpp"))
  }

  /**
   * Offset 15 is the x in "int x;", the declaration.
   */
  @Test
  fun variableNeverReadIsNamed() {
    // void h() { int x; x = 1; }   and its tuples in unread.cpp.dfa.json: x is written, never read
    val problems = inspect("unread.cpp")
    // Only the start is matched, so the description may go on.
    assertTrue(problems.toString(), problems.any { it.startsWith("0:15 Local variable 'x' is assigned but never accessed") })
  }

  @Test
  fun fileWithoutTuplesHasNoProblems() {
    // b.c has no tuples, so no problems are reported.
    assertEquals(emptyList<String>(), inspect("b.c"))
  }

  @Test
  fun tuplesAreGroupedByFunction() {
    val input = OCDFAInspectionBaseRunner.getDFAInput(listOf(LocalFileSystem.getInstance().findFileByIoFile(File(folder, "a.cpp"))!!), project, false)
    val path = File(folder, "a.cpp").canonicalPath
    // f's key names its offsets 4-5, the name f in "int f(".
    val f = Attribute("$path:4-5", Location(path, 4, 5, 0, 4, 0))
    // Exactly two keys: null for the global tuples and f for the function's own.
    assertEquals(setOf(null, f), input.keySet())
    assertEquals(setOf("GlobalFunction", "Parameter", "PlaceholderValue"), input[null].map { it.relation }.toSet())
    // Every tuple of f is a control-flow, use or condition relation.
    assertTrue(input[f].all { it.relation in setOf("StartNode", "ExitNode", "NodeJump", "Use", "ConditionalJump", "ComparisonWithConstCondition") })
    // The Use tuple numbered "2" carries the location 32-37, the inner condition.
    assertEquals(Location(path, 32, 37, 0, 32, 0), input[f].first { it.relation == "Use" && it.attributes[0].key == "2" }.attributes[2].location)
  }
}
