// Stand-in for the IDE platform's Project: a folder opened as the project, with its message bus and the project services
// declared in the loaded plugin descriptors (created on first use, with the project as constructor argument where they take one).
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import java.util.concurrent.ConcurrentHashMap

open class Project(val basePath: String?) : UserDataHolderBase() {
  val name: String get() = basePath?.let { java.io.File(it).name } ?: "default"
  val messageBus: MessageBus = MessageBus()
  val isDefault: Boolean get() = basePath == null
  var isDisposed: Boolean = false
  private val services = ConcurrentHashMap<Class<*>, Any>()

  fun <T> getService(serviceClass: Class<T>): T {
    val service = services.computeIfAbsent(serviceClass) {
      val implementation = ApplicationManager.getApplication().plugins.firstNotNullOfOrNull { it.projectServices[serviceClass.name] }
                           ?: throw IllegalStateException("No project service registered for ${serviceClass.name}")
      val implementationClass = Class.forName(implementation)
      val withProject = implementationClass.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }
      if (withProject != null) withProject.apply { isAccessible = true }.newInstance(this)
      else implementationClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }
    return serviceClass.cast(service)
  }
}
