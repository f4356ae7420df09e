/*
 * Checks the event tracing actions. StartTracing begins recording spans, and DumpTracedEvents
 * writes them as a JSON array to a trace file in the user home, then posts a notification with its
 * path. StopTracing stops later spans from being recorded. The tracer from
 * CidrEventTracer.getInstance() is shared by all tests, and dump() writes its current content to a
 * string.
 */
package com.jetbrains.cidr.lang.util.events

import com.intellij.notification.Notification
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.cidr.lang.util.events.impl.DumpTracedEvents
import com.jetbrains.cidr.lang.util.events.impl.StartTracing
import com.jetbrains.cidr.lang.util.events.impl.StopTracing
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.StringWriter
import java.nio.file.Files

class EventTracingTest {
  private val event = AnActionEvent(null)

  @Test
  fun `dumping a started trace writes its spans to a file in the user home and tells where`() {
    val home = Files.createTempDirectory("home").toFile()
    val notifications = mutableListOf<Notification>()
    // Notifications are gathered from the application message bus so the one the dump posts can be
    // checked.
    ApplicationManager.getApplication().messageBus.connect().subscribe(Notifications.TOPIC, object : Notifications {
      override fun notify(notification: Notification) {
        notifications.add(notification)
      }
    })
    val userHome = System.getProperty("user.home")
    // user.home points at an empty temporary folder, so the trace is the only file in it; finally
    // restores the old value.
    System.setProperty("user.home", home.path)
    try {
      StartTracing().actionPerformed(event)
      CidrEventSpan("index", "build symbols", "a.cpp").end()
      DumpTracedEvents().actionPerformed(event)
    }
    finally {
      System.setProperty("user.home", userHome)
    }

    val trace = home.listFiles()!!.single()
    assertTrue(trace.name.startsWith("trace.") && trace.name.endsWith(".json"))
    val lines = trace.readLines()
    assertEquals("[", lines[0])
    // The begin event, ph B, carries the span's category, name and details; the end event, ph E,
    // is the next line.
    assertTrue(lines[1].startsWith("{\"name\": \"build symbols\", \"cat\": \"index\", \"ph\": \"B\""))
    assertTrue(lines[1].contains("\"args\": {\"details\": \"a.cpp\"}"))
    assertTrue(lines[2].startsWith("{\"ph\": \"E\""))
    assertEquals("Trace written to ${trace.path}", notifications.single().content)
  }

  @Test
  fun `a stopped tracer records nothing and a dump empties the trace`() {
    StartTracing().actionPerformed(event)
    CidrEventSpan("index", "first", null).end()
    assertTrue(dump().contains("\"first\""))
    // The first dump empties the trace, so a second one writes only the opening bracket.
    assertEquals("[\n", dump())

    StopTracing().actionPerformed(event)
    CidrEventSpan("index", "second", null).end()
    // Once tracing is stopped, a dump writes nothing, not even the bracket.
    assertEquals("", dump())
  }

  @Test
  fun `a span ends once`() {
    StartTracing().actionPerformed(event)
    val span = CidrEventSpan("index", "span", null)
    span.end()
    span.end()
    // The second end adds no end event.
    assertEquals(1, dump().lines().count { it.contains("\"ph\": \"E\"") })
  }

  private fun dump(): String = StringWriter().also { CidrEventTracer.getInstance().write(it) }.toString()
}
