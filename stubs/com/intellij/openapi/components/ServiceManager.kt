// Stand-in for the IDE platform's ServiceManager: finds application services.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

object ServiceManager {
  @JvmStatic
  fun <T> getService(serviceClass: Class<T>): T = ApplicationManager.getApplication().getService(serviceClass)
}
