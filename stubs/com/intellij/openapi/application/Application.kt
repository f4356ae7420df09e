// Stand-in for the IDE platform's application: holds the application services declared in the loaded plugin descriptors and the message bus.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.util.messages.MessageBus
import java.util.concurrent.ConcurrentHashMap

class Application internal constructor(val plugins: List<PluginDescriptor>) {
  val messageBus: MessageBus = MessageBus()
  val isUnitTestMode: Boolean = java.lang.Boolean.getBoolean("idea.is.unit.test")
  private val services = ConcurrentHashMap<Class<*>, Any>()

  fun <T> getService(serviceClass: Class<T>): T {
    val service = services.computeIfAbsent(serviceClass) {
      val implementation = plugins.firstNotNullOfOrNull { it.applicationServices[serviceClass.name] }
                           ?: throw IllegalStateException("No application service registered for ${serviceClass.name}")
      Class.forName(implementation).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }
    return serviceClass.cast(service)
  }
}
