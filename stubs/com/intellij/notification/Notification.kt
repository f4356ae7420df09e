// Stand-in for the IDE platform's Notification: a balloon message of a group.
package com.intellij.notification

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType)
