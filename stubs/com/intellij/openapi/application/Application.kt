// Stand-in for the IDE platform's application: holds the application services declared in the loaded plugin descriptors and the message bus.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.util.messages.MessageBus
import com.intellij.openapi.components.Service
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class Application internal constructor(val plugins: List<PluginDescriptor>) {
  val messageBus: MessageBus = MessageBus()
  val isUnitTestMode: Boolean = java.lang.Boolean.getBoolean("idea.is.unit.test")
  val isInternal: Boolean = java.lang.Boolean.getBoolean("idea.is.internal")
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  fun invokeAndWait(runnable: Runnable) = runnable.run()

  fun <T> getService(serviceClass: Class<T>): T {
    val service = services.computeIfAbsent(serviceClass) {
      val implementation = plugins.firstNotNullOfOrNull { it.applicationServices[serviceClass.name] }
                           ?: serviceClass.name.takeIf { serviceClass.isAnnotationPresent(Service::class.java) }
                           ?: throw IllegalStateException("No application service registered for ${serviceClass.name}")
      val implementationClass = Class.forName(implementation)
      // a light service may take the coroutine scope it runs its work in
      val withScope = implementationClass.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(CoroutineScope::class.java)) }
      if (withScope != null) withScope.apply { isAccessible = true }.newInstance(coroutineScope)
      else implementationClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    }
    return serviceClass.cast(service)
  }
}
