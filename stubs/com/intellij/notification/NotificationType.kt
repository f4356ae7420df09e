// Stand-in for the IDE platform's NotificationType.
package com.intellij.notification

enum class NotificationType { INFORMATION, WARNING, ERROR }
