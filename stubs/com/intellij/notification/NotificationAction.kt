// Stand-in for the IDE platform's NotificationAction: an action shown in a notification.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnActionEvent

abstract class NotificationAction(val text: String) {
  abstract fun actionPerformed(e: AnActionEvent, notification: Notification)
}
