// Stand-in for the IDE platform's RegistryBooleanOptionDescriptor: suggestRestart tells the user that a changed option takes effect
// after a restart (a notification).
package com.intellij.ide.ui

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import javax.swing.JComponent

object RegistryBooleanOptionDescriptor {
  @JvmStatic
  fun suggestRestart(parentComponent: JComponent?) {
    Notifications.Bus.notify(Notification("IDE", "Restart", "The changed options take effect after a restart", NotificationType.INFORMATION))
  }
}
