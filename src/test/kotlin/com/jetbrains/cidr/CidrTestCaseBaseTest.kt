/*
 * JUnit 3 style tests of CidrTestCaseBase over a plain CidrProjectFixtureBase: the project opened
 * for each test, files created in it, system assumptions, waiting on the event thread, and closing
 * or reopening projects. Methods named test... run as tests.
 */
package com.jetbrains.cidr

import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic
import com.jetbrains.cidr.execution.CidrExecutionFixture
import org.junit.AssumptionViolatedException
import java.io.File
import java.util.concurrent.ExecutionException
import javax.swing.SwingUtilities

class CidrTestCaseBaseTest : CidrTestCaseBase<CidrProjectFixtureBase, CidrExecutionFixture<CidrProjectFixtureBase>,
  CidrDebuggingFixtureMarker, CidrCodeInsightFixtureMarker>() {

  override fun createProjectFixture() = CidrProjectFixtureBase(myTestDataFixture)

  fun testTheProjectFixtureOpensAFolderNamedAfterTheTestAndTempFilesHoldTheirText() {
    // Compared as File objects, so separators and trailing slashes don't matter.
    assertEquals(File(project.basePath!!), File(testProjectRoot.path))
    assertEquals("testTheProjectFixtureOpensAFolderNamedAfterTheTestAndTempFilesHoldTheirText", project.name)
    createFile(testProjectRoot, "src/a.cpp", "int main() {}")
    assertMatches(String(findTestProjectSubFile("src/a.cpp")!!.contentsToByteArray()), "int main\\(\\) \\{}")
    assertEquals("x", File(createTempFile("x").path).readText())
  }

  fun testAssumptionsOfAnotherSystemSkipTheTest() {
    assumeSystem().isUnix()
    // isUnix lets the test go on only on Unix; isWindows then throws AssumptionViolatedException,
    // which JUnit reports as a skip.
    assertTrue(runCatching { assumeSystem().isWindows() }.exceptionOrNull() is AssumptionViolatedException)
  }

  fun testWaitingOnTheEventThreadRunsItsEventsAndRethrowsTheTaskFailure() = waitOnTheEventThread()

  fun testAClosedProjectIsDisposedItsBusHearingTheApplicationNoMore() {
    val topic = Topic("test", Runnable::class.java)
    var heard = 0
    project.messageBus.connect().subscribe(topic, Runnable { heard++ })
    myProjectFixture.saveAndCloseProject()
    // A topic broadcasts to child buses, so the project's subscriber would hear this while the
    // project is open; zero shows the closed project's bus hears nothing.
    ApplicationManager.getApplication().messageBus.syncPublisher(topic).run()
    assertEquals(0, heard)
  }

  fun testAProjectOpenedAgainDisposesTheOneOpen() {
    val open = project
    initProject("none/CMakeLists.txt")
    assertTrue(open.isDisposed)
    assertFalse(project.isDisposed)
  }
}

// (outside the test class: JUnit 3 takes the lambdas of a test method for test methods)
private fun waitOnTheEventThread() {
  var ranOnEdt = false
  SwingUtilities.invokeAndWait {
    // The task itself needs the event thread that this wait holds, so it can finish only because
    // waitAndDispatchEvents runs queued events while it waits.
    CidrTestCaseBase.waitAndDispatchEvents(java.util.concurrent.CompletableFuture.runAsync { SwingUtilities.invokeAndWait { ranOnEdt = true } })
    val failed = java.util.concurrent.CompletableFuture.runAsync { error("boom") }
    junit.framework.TestCase.assertTrue(runCatching { CidrTestCaseBase.waitAndDispatchEvents(failed) }.exceptionOrNull() is ExecutionException)
  }
  junit.framework.TestCase.assertTrue(ranOnEdt)
}
