// Stand-in for the IDE platform's application: holds the application services declared in the loaded plugin descriptors (and
// light services, annotated @Service) and the message bus; read actions and invokeAndWait run at once in the calling thread,
// pooled tasks on a shared thread pool.
package com.intellij.openapi.application

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.util.messages.MessageBus
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.instantiate
import com.intellij.openapi.util.Computable
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.SupervisorJob

class Application internal constructor(val plugins: List<PluginDescriptor>) {
  val messageBus: MessageBus = MessageBus()
  val isUnitTestMode: Boolean = java.lang.Boolean.getBoolean("idea.is.unit.test")
  val isInternal: Boolean = java.lang.Boolean.getBoolean("idea.is.internal")
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val pool = AppExecutorUtil.getAppExecutorService()

  /** The host shows no windows. */
  val isHeadlessEnvironment: Boolean = true

  /** Whether the calling thread is the UI event thread. */
  val isDispatchThread: Boolean get() = javax.swing.SwingUtilities.isEventDispatchThread()

  /** Whether the calling thread may write the PSI: no write action runs here. */
  val isWriteAccessAllowed: Boolean get() = false

  /** Reads are always allowed here. */
  fun assertReadAccessAllowed() {}

  /**
   * Runs in the calling thread; the platform runs it on the UI thread and waits.
   */
  fun invokeAndWait(runnable: Runnable) = runnable.run()

  /** The application component of [componentClass]: none are loaded here. */
  fun <T> getComponent(componentClass: Class<T>): T? = null

  fun <T> runWriteAction(computation: com.intellij.openapi.util.Computable<T>): T = computation.compute()

  /** Waits for the work the services launched in their coroutine scope (as the IDE does before it exits). */
  fun waitForBackgroundWork() = runBlocking { coroutineScope.coroutineContext[Job]!!.children.toList().joinAll() }

  fun <T> getService(serviceClass: Class<T>): T =
    getServiceIfCreated(serviceClass) ?: throw IllegalStateException("No application service registered for ${serviceClass.name}")

  /** The service, made on first use, or null when no plug-in registers one. */
  fun <T> getServiceIfCreated(serviceClass: Class<T>): T? {
    val implementation = plugins.firstNotNullOfOrNull { it.applicationServices[serviceClass.name] }
                         ?: serviceClass.name.takeIf { serviceClass.isAnnotationPresent(Service::class.java) }
                         ?: return null
    val service = services.computeIfAbsent(serviceClass) {
      // a light service may take the coroutine scope it runs its work in
      instantiate(Class.forName(implementation), CoroutineScope::class.java, coroutineScope)
    }
    return serviceClass.cast(service)
  }

  fun runReadAction(action: Runnable) = action.run()

  fun <T> runReadAction(computable: Computable<T>): T = computable.compute()


  fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action)

  fun invokeLater(action: Runnable, modalityState: ModalityState) = invokeLater(action)

  /**
   * Runs on a pooled thread, not the UI thread as in the platform.
   */
  fun invokeLater(action: Runnable) {
    pool.submit(action)
  }

  /** Runs [action] later, unless [expired] holds by then. */
  fun invokeLater(action: Runnable, expired: com.intellij.openapi.util.Condition<*>) {
    @Suppress("UNCHECKED_CAST")
    pool.submit { if (!(expired as com.intellij.openapi.util.Condition<Any?>).value(null)) action.run() }
  }
}
