/*
 * Computes DFA quick-doc values for text ranges of c.cpp. The test first runs the OCDFAInspection
 * on the file, then asks OCDfaQuickDocService for values at three ranges. A use after two branch
 * assignments shows both values, an assignment shows its own value, and a condition shows none.
 */
package com.jetbrains.cidr.lang.dfa.quickdoc

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import com.jetbrains.cidr.lang.dfa.quickdoc.service.OCDfaQuickDocService
import com.jetbrains.cidr.lang.dfa.quickdoc.valueProvider.representation.aggregation.OCDFAAggregationValueRepresentationForQuickDoc
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class OCDfaQuickDocServiceTest {
  // int g(int c) { int x; if (c) x = 3; else x = 5; return x; }   and its tuples in c.cpp.dfa.json
  private val folder = File(javaClass.getResource("/dfa/c.cpp")!!.toURI()).parentFile
  private val project = Project(folder.path).also { ClangUtils.forceClangdOn(it) }
  /**
   * The PSI file is resolved once per test instance, when the class is constructed.
   */
  private val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(File(folder, "c.cpp"))!!)!!

  /**
   * runBlocking waits for the suspend call and returns its result, which may be null.
   */
  private fun quickDoc(start: Int, end: Int) = runBlocking { service<OCDfaQuickDocService>().computeResultForCurrentTimestamp(TextRange(start, end), file) }

  @Test
  fun useAfterAssignmentsInBranchesShowsBothValues() {
    // the inspection's run stores the file's snapshot
    val tool = InspectionProfileManager.getInstance(project).currentProfile.getUnwrappedTool("OCDFAInspection", file) as LocalInspectionTool
    // On-the-fly mode, applied to the file element.
    file.accept(tool.buildVisitor(ProblemsHolder(InspectionManager.getInstance(project), file, true), true))

    // return x;  after  x = 3;  or  x = 5;
    assertEquals("{ 3, 5 }", quickDoc(55, 56)!!.value.getRepresentation(OCDFAAggregationValueRepresentationForQuickDoc))
    // Offset 29 is the x of "x = 3".
    assertEquals("3", quickDoc(29, 30)!!.value.getRepresentation(OCDFAAggregationValueRepresentationForQuickDoc))
    // Offset 26 is the c in "if (c)", which has no value to show.
    assertNull(quickDoc(26, 27))
  }
}
