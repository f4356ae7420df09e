/*
 * Turns the resource /dfa/a.cpp into DFA input with getDFAInput and runs CppSummaryEvaluator on
 * it. One test expects the repeated inner condition to be reported as always true. The other
 * changes one limit argument from -1 to 1 and expects evaluate to return null.
 */
package com.jetbrains.cidr.lang.dfa

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.rml.dfa.RMLOptions
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class CppSummaryEvaluatorTest {
  // int f(int x) { if (x > 0) { if (x > 0) return 1; } return 0; }
  private val file = File(javaClass.getResource("/dfa/a.cpp")!!.toURI())
  private val project = Project(file.parent).also { ClangUtils.forceClangdOn(it) }
  private val input = OCDFAInspectionBaseRunner.getDFAInput(listOf(LocalFileSystem.getInstance().findFileByIoFile(file)!!), project, false)

  @After
  fun tearDown() = project.dispose()

  @Test
  fun repeatedConditionIsAlwaysTrue() {
    val result = CppSummaryEvaluator(project, RMLOptions(), input, -1, -1, 3).evaluate(-1, -1)!!
    // In the source shown above, offsets 32-37 are the inner "x > 0".
    assertEquals(listOf("${file.canonicalPath}:32-37"), result.alwaysTrueStmts.map { it.attributes[0].key })
  }

  @Test
  fun noResultOnceTheTimeLimitIsReached() {
    assertNull(CppSummaryEvaluator(project, RMLOptions(), input, -1, 1, 3).evaluate(-1, 1))
  }
}
