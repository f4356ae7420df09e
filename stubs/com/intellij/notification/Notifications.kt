// Stand-in for the IDE platform's Notifications: Bus.notify publishes the notification on the application's message bus.
package com.intellij.notification

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic

interface Notifications {
  fun notify(notification: Notification)

  object Bus {
    @JvmStatic
    fun notify(notification: Notification) {
      ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).notify(notification)
    }

    // The project is ignored in this stub; the platform publishes on that project's bus.
    @JvmStatic
    fun notify(notification: Notification, project: Project?) = notify(notification)
  }

  companion object {
    @JvmField
    val TOPIC = Topic("Notifications", Notifications::class.java)
  }
}
