// Stand-in for the IDE platform's NotificationGroup: makes notifications of its id.
package com.intellij.notification

class NotificationGroup(val displayId: String) {
  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, "", content, type)
}
