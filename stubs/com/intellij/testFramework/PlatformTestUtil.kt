// Stand-in for the IDE platform's PlatformTestUtil: runs the events waiting in the event queue (on the event dispatch thread).
package com.intellij.testFramework

import java.awt.ActiveEvent
import java.awt.Component
import java.awt.Toolkit

object PlatformTestUtil {
  @JvmStatic
  fun dispatchAllInvocationEventsInIdeEventQueue() {
    val queue = Toolkit.getDefaultToolkit().systemEventQueue
    while (queue.peekEvent() != null) {
      when (val event = queue.nextEvent) {
        is ActiveEvent -> event.dispatch()
        else -> (event.source as? Component)?.dispatchEvent(event)
      }
    }
  }
}
