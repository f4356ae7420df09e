// Stand-in for the IDE platform's ServiceManager: finds application and project services.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

object ServiceManager {
  @JvmStatic
  fun <T> getService(serviceClass: Class<T>): T = ApplicationManager.getApplication().getService(serviceClass)

  @JvmStatic
  fun <T> getService(project: com.intellij.openapi.project.Project, serviceClass: Class<T>): T = project.getService(serviceClass)
}
