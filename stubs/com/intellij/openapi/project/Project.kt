// Stand-in for the IDE platform's Project: a folder opened as the project, with its user data, message bus and the project
// services declared in the loaded plugin descriptors or light (@Service) ones (created on first use, with the project as
// constructor argument where they take one, their kept state loaded) and its declared listeners subscribed; disposing it disposes the
// Disposable services.
package com.intellij.openapi.project

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.loadKeptState
import com.intellij.openapi.components.instantiate
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import java.util.concurrent.ConcurrentHashMap

open class Project(val basePath: String?) : UserDataHolderBase(), Disposable {
  val name: String get() = basePath?.let { java.io.File(it).name } ?: "default"
  val messageBus: MessageBus = MessageBus(ApplicationManager.getApplication().messageBus)

  init {
    // the listeners plugin.xml declares for the project (<projectListeners>), on the topic the listener interface holds
    ApplicationManager.getApplication().plugins.flatMap { it.projectListeners }.forEach { (topicClass, listenerClass) ->
      val topic = Class.forName(topicClass).fields.first { it.type == Topic::class.java }.get(null) as Topic<*>
      messageBus.subscribe(topic, instantiate(Class.forName(listenerClass), Project::class.java, this))
    }
  }
  val isDefault: Boolean get() = basePath == null
  @Volatile var isDisposed: Boolean = false
  /** Holds once the project is disposed. */
  val disposed: com.intellij.openapi.util.Condition<Any?> = com.intellij.openapi.util.Condition { isDisposed }
  private val services = ConcurrentHashMap<Class<*>, Any>()

  fun <T> getService(serviceClass: Class<T>): T {
    // not computeIfAbsent: a service's constructor may ask for another service
    val service = services[serviceClass] ?: synchronized(services) {
      services.getOrPut(serviceClass) {
        // An unregistered class throws here; the platform's getService gives null for it.
        val implementation = ApplicationManager.getApplication().plugins.firstNotNullOfOrNull { it.projectServices[serviceClass.name] }
                             ?: serviceClass.name.takeIf { serviceClass.isAnnotationPresent(Service::class.java) }
                             ?: throw IllegalStateException("No project service registered for ${serviceClass.name}")
        instantiate(Class.forName(implementation), Project::class.java, this).also { (it as? PersistentStateComponent<*>)?.loadKeptState(this) }
      }
    }
    return serviceClass.cast(service)
  }

  override fun dispose() {
    isDisposed = true
    messageBus.dispose()
    services.values.filterIsInstance<Disposable>().forEach { it.dispose() }
  }
}
