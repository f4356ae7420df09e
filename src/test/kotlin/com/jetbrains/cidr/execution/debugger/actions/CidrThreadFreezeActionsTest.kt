/*
 * Runs the thread freeze actions as they are registered, by id, against a driver with two threads,
 * and checks which threads end up frozen and which notifications appear. Each action event carries
 * a fresh debug session whose suspend context stands on the chosen thread. Notifications are
 * collected from the application bus.
 */
package com.jetbrains.cidr.execution.debugger.actions

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrExecutionStack
import com.jetbrains.cidr.execution.debugger.CidrSuspendContext
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CidrThreadFreezeActionsTest {
  private val main = LLThread(1, "main")
  private val worker = LLThread(2, "worker")
  private val driver = DebuggerDriver(listOf(main, worker))
  private val notifications = mutableListOf<Notification>()

  init {
    ApplicationManager.getApplication().messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
      override fun notify(notification: Notification) {
        notifications.add(notification)
      }
    })
  }

  private fun eventOn(thread: LLThread): AnActionEvent {
    val session = XDebugSessionImpl(null)
    session.debugProcess = CidrDebugProcess(session, driver)
    session.suspendContext = CidrSuspendContext(CidrExecutionStack(thread))
    // The data context answers only the debug session key, so the actions reach the process and
    // driver through the session.
    return AnActionEvent(Project("/tmp/p"), DataContext { if (it == XDebugSession.DATA_KEY.name) session else null })
  }

  private fun perform(actionId: String, thread: LLThread) {
    // Looks the action class up by id among the plugins' registrations and builds it through its
    // no-argument constructor; firstNotNullOf throws if no plugin registers the id.
    val actionClass = ApplicationManager.getApplication().plugins.firstNotNullOf { it.actions[actionId] }
    (Class.forName(actionClass).getDeclaredConstructor().newInstance() as AnAction).actionPerformed(eventOn(thread))
  }

  /**
   * Names come in the driver's thread order, main before worker.
   */
  private fun frozen() = driver.getThreads().filter { it.isFrozen }.map { it.name }

  @Test
  fun `the registered actions freeze the selected thread, the others, and release them all`() {
    perform("CidrFreezeThread", worker)
    assertEquals(listOf("worker"), frozen())
    // The second thread is worker, already frozen, so freezing the others adds main.
    perform("CidrFreezeOtherThreads", driver.getThreads()[1])
    assertEquals(listOf("main", "worker"), frozen())
    perform("CidrUnfreezeAllThreads", main)
    assertEquals(emptyList<String>(), frozen())
    assertEquals(listOf("Thread frozen", "Other threads frozen", "All threads unfrozen"), notifications.map { it.content })
  }

  @Test
  fun `a thread's own actions show its name and are enabled only in the state they change`() {
    val event = eventOn(worker)
    CidrUnfreezeThreadAction().update(event)
    assertEquals("Unfreeze 'worker'", event.presentation.text)
    assertFalse(event.presentation.isEnabled)
    // Unfreezing a thread that isn't frozen produces no notification.
    perform("CidrUnfreezeThread", worker)
    assertEquals(emptyList<Notification>(), notifications)
  }

  @Test
  fun `a thread gone from the process gives an error notification`() {
    // Thread 3 is not among the driver's threads, so nothing freezes and the failure becomes one
    // error notification.
    perform("CidrFreezeThread", LLThread(3, "exited"))
    assertEquals(emptyList<String>(), frozen())
    assertEquals(NotificationType.ERROR, notifications.single().type)
    assertEquals("Failed to freeze thread: No thread with id 3", notifications.single().content)
  }
}
