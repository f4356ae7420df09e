/*
 * Base for debugger actions that freeze or unfreeze threads. isEnabled and perform both find the
 * selected thread through selectedThread. perform then runs the subclass's handle under a modal
 * progress dialog that blocks until it ends, and a notification reports success or the failure's
 * message. The single-thread kind leaves availability to each subclass's canHandle, and the
 * multi-thread kind is available whenever a thread is selected.
 */
package com.jetbrains.cidr.execution.debugger.actions

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.actions.DebuggerActionHandler
import com.jetbrains.cidr.execution.CidrDebuggerBundle
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrExecutionStack
import com.jetbrains.cidr.execution.debugger.CidrThreadFreezer
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import kotlinx.coroutines.CancellationException

/**
 * Runs a freezer command on the thread selected in the suspended session, then tells how it ended.
 */
sealed class CidrThreadFreezeHandler(
  private val progress: String,
  private val successNotification: String,
  private val failureNotification: String,
) : DebuggerActionHandler() {

  abstract fun canHandle(thread: LLThread): Boolean

  abstract suspend fun handle(freezer: CidrThreadFreezer, thread: LLThread)

  override fun isEnabled(project: Project, event: AnActionEvent): Boolean {
    // Having no session, a process other than CidrDebugProcess, or no suspended CidrExecutionStack
    // disables the action.
    val thread = selectedThread(event)?.second ?: return false
    return canHandle(thread)
  }

  override fun perform(project: Project, event: AnActionEvent) {
    val (process, thread) = selectedThread(event) ?: return
    val freezer = CidrThreadFreezer(process)
    try {
      // Blocks the calling thread behind a modal dialog while handle runs its suspending driver
      // calls.
      runWithModalProgressBlocking(project, progress) { handle(freezer, thread) }
    }
    catch (e: CancellationException) {
      // Cancellation is rethrown, so a cancelled run shows neither notification.
      throw e
    }
    catch (e: Exception) {
      // Any other failure is reported with its message, which prints as null when it has none, and
      // the success notification is skipped.
      notify("$failureNotification: ${e.message}", NotificationType.ERROR)
      return
    }
    notify(successNotification, NotificationType.INFORMATION)
  }

  private fun notify(content: String, type: NotificationType) {
    // The group id also serves as the notification's title.
    val group = CidrDebuggerBundle.message("debug.notification.group")
    Notifications.Bus.notify(Notification(group, group, content, type))
  }
}

/** A command on the selected thread alone, available in the thread's present state only. */
abstract class CidrSingleThreadFreezeHandler(progress: String, successNotification: String, failureNotification: String)
  : CidrThreadFreezeHandler(progress, successNotification, failureNotification)

/** A command on the threads around the selected one, available whatever its state. */
abstract class CidrMultiThreadFreezeHandler(progress: String, successNotification: String, failureNotification: String)
  : CidrThreadFreezeHandler(progress, successNotification, failureNotification) {
  override fun canHandle(thread: LLThread): Boolean = true
}

/**
 * Gives null unless the session is suspended in a CidrExecutionStack of a CidrDebugProcess, and
 * otherwise pairs that process with the stack's thread.
 */
internal fun selectedThread(event: AnActionEvent): Pair<CidrDebugProcess, LLThread>? {
  val session = event.getData(XDebugSession.DATA_KEY) ?: return null
  val process = session.debugProcess as? CidrDebugProcess ?: return null
  val stack = session.suspendContext?.activeExecutionStack as? CidrExecutionStack ?: return null
  return process to stack.thread
}

/** Names the selected thread in the action's text. */
internal fun addThreadNameToText(key: String, event: AnActionEvent) {
  val thread = selectedThread(event)?.second ?: return
  // Uses the numeric id when the thread has no name.
  event.presentation.text = CidrDebuggerBundle.message(key, thread.name ?: thread.id.toString())
}
