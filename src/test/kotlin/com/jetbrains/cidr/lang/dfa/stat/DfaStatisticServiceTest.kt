/*
 * Checks that data-flow analysis runs on a file are reported as a single statistics event when the
 * file's editor closes. With cidr.dfa.statistics set, the test opens a.cpp, runs the
 * OCDFAInspection visitor twice, waits for background work and closes the file. It then splits the
 * first message logged to "fus" into named fields.
 */
package com.jetbrains.cidr.lang.dfa.stat

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.idea.collectMessages
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.profile.codeInspection.InspectionProfileManager
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

class DfaStatisticServiceTest {
  private val fus = Logger.getLogger("fus")

  @Test
  fun inspectionRunsAreLoggedWhenTheirFileIsClosed() {
    val folder = File(javaClass.getResource("/dfa/a.cpp")!!.toURI()).parentFile
    val project = Project(folder.path).also { ClangUtils.forceClangdOn(it) }
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(File(folder, "a.cpp"))!!)!!
    // Collecting starts before any run, so messages logged while the file is open or closing are
    // captured.
    val events = fus.collectMessages()
    System.setProperty("cidr.dfa.statistics", "true")
    try {
      FileEditorManager.getInstance(project).openFile(file.getVirtualFile(), true)
      val tool = InspectionProfileManager.getInstance(project).currentProfile.getUnwrappedTool("OCDFAInspection", file) as LocalInspectionTool
      // Two passes over the same file give the record_count of 2 checked below.
      repeat(2) { file.accept(tool.buildVisitor(ProblemsHolder(InspectionManager.getInstance(project), file, true), true)) }
      ApplicationManager.getApplication().waitForBackgroundWork() // the runs recorded
      FileEditorManager.getInstance(project).closeFile(file.getVirtualFile())
    }
    finally {
      // Cleared in finally so a failing step cannot leave statistics on for other tests.
      System.clearProperty("cidr.dfa.statistics")
    }

    // Waits up to 60 seconds, and !! fails the test if nothing came. "a=1, b=x" becomes {a=1,
    // b=x}, keeping the order of the pairs, which the key-list check relies on.
    val fields = events.poll(60, TimeUnit.SECONDS)!!.removePrefix("cidr.dfa/dfa.finished: ").split(", ").associate { it.substringBefore('=') to it.substringAfter('=') }
    assertEquals(listOf("SUCCESS", "false", "2", "1", "2"), listOf("status", "has_errors", "record_count", "file_lines_count_mean", "domain_v").map { fields[it] })
    assertEquals(fields.keys.toList(), listOf("file_path", "status", "has_errors", "record_count", "time_mean_ms", "time_max_ms", "time_95p_ms",
                                                "memory_mean_byte", "memory_max_byte", "memory_95P_byte", "bdd_op_count_mean", "file_lines_count_mean",
                                                "domain_s", "domain_v", "domain_c", "domain_m", "domain_i"))
  }
}
