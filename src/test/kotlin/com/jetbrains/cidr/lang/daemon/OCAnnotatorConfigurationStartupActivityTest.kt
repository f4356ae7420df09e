/*
 * Checks that turning an inspection off in a project's profile raises the PSI modification count
 * by exactly one. The configuration startup activity, found among the plugins' post-startup
 * activities, must run on the fresh project before the count is read, so that the profile change
 * is being listened to.
 */
package com.jetbrains.cidr.lang.daemon

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.StartupActivity
import com.intellij.psi.util.PsiModificationTracker
import com.jetbrains.cidr.lang.inspections.ClangTidyInspection
import com.jetbrains.cidr.lang.inspections.OCInspectionUtil
import org.junit.Assert.assertEquals
import org.junit.Test

class OCAnnotatorConfigurationStartupActivityTest {
  @Test
  fun profileChangeCountsAsPsiChange() {
    val project = Project(null)
    // Each registered post-startup activity is a class name; only names ending in this suffix are
    // kept, and each is built through its no-argument constructor, made accessible first, then run
    // on the project.
    ApplicationManager.getApplication().plugins.flatMap { it.postStartupActivities }.filter { it.endsWith(".OCAnnotatorConfigurationStartupActivity") }
      .forEach { (Class.forName(it).getDeclaredConstructor().apply { isAccessible = true }.newInstance() as StartupActivity).runActivity(project) }
    val tracker = PsiModificationTracker.getInstance(project)
    val before = tracker.modificationCount
    // as the crash handler's disablers turn an inspection off in the project's profile
    OCInspectionUtil.setInspectionEnabled(project, ClangTidyInspection::class.java, false)
    // The count may change on another thread, so the loop checks every 10 ms for up to 5 seconds;
    // the assertion after it fails both if no change came and if the count rose by two or more.
    val deadline = System.currentTimeMillis() + 5000
    while (tracker.modificationCount == before && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(before + 1, tracker.modificationCount)
  }
}
