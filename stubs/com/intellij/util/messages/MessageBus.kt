// Stand-in for the IDE platform's MessageBus: delivers each published call to every listener subscribed to its topic, in the publishing thread,
// then to those of its children's buses (a project's bus is a child of the application's).
package com.intellij.util.messages

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus @JvmOverloads constructor(private val parent: MessageBus? = null) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  private val children = CopyOnWriteArrayList<MessageBus>()

  init {
    parent?.children?.add(this)
  }

  /** Leaves the parent's children. */
  fun dispose() {
    parent?.children?.remove(this)
  }

  fun connect(): MessageBusConnection = MessageBusConnection(this)

  /** The connection lasts while its parent disposable does (disposal is not tracked here). */
  fun connect(parentDisposable: com.intellij.openapi.Disposable): MessageBusConnection = MessageBusConnection(this)

  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    topic.listenerClass.cast(Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      deliver(topic, method, args)
      null
    })

  private fun deliver(topic: Topic<*>, method: java.lang.reflect.Method, args: Array<Any?>?) {
    for ((subscribedTopic, handler) in subscribers) {
      if (subscribedTopic !== topic) continue
      try {
        method.invoke(handler, *(args ?: emptyArray()))
      }
      catch (e: InvocationTargetException) {
        throw e.targetException
      }
    }
    for (child in children) child.deliver(topic, method, args)
  }

  internal fun subscribe(topic: Topic<*>, handler: Any) {
    subscribers.add(topic to handler)
  }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) {
  fun <L : Any> subscribe(topic: Topic<L>, handler: L) = bus.subscribe(topic, handler)
}
