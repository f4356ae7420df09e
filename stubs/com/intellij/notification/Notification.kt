// Stand-in for the IDE platform's Notification: a balloon message of a group, with its actions; notify publishes it (Notifications.Bus).
package com.intellij.notification

import com.intellij.openapi.project.Project

open class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
  val actions: MutableList<NotificationAction> = java.util.concurrent.CopyOnWriteArrayList()
  var isExpired: Boolean = false
    private set

  fun notify(project: Project?) = Notifications.Bus.notify(this)

  fun addAction(action: NotificationAction): Notification = apply { actions.add(action) }

  fun expire() {
    // Only sets the flag; the platform also hides a shown balloon.
    isExpired = true
  }
}
