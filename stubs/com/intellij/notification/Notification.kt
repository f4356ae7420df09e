// Stand-in for the IDE platform's Notification: a balloon message of a group; notify publishes it (Notifications.Bus).
package com.intellij.notification

import com.intellij.openapi.project.Project

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  fun notify(project: Project?) = Notifications.Bus.notify(this)
}
