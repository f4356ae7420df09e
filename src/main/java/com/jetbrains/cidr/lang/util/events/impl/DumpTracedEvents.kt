/*
 * Writes the current tracer's events to a new trace.*.json file in the user's home directory, then
 * posts an informational notification with the file's path. With the recording tracer, this also
 * clears the buffered events. Closing the writer through use flushes the file before the notice
 * appears.
 */
package com.jetbrains.cidr.lang.util.events.impl

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.SystemProperties
import com.jetbrains.cidr.lang.util.events.CidrEventTracer
import java.io.File

class DumpTracedEvents : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val outFile = FileUtil.createTempFile(File(SystemProperties.getUserHome()), "trace.", ".json", false, false)
    outFile.bufferedWriter().use {
      CidrEventTracer.getInstance().write(it)
    }
    Notifications.Bus.notify(Notification("System Messages", "JSON trace", "Trace written to ${outFile.path}", NotificationType.INFORMATION))
  }
}
