/*
 * Buffers begin and end events in memory and writes them as a JSON array of trace event records.
 * Every access locks the event list, so threads can record at the same time, and write empties the
 * list, so each event is written at most once.
 */
package com.jetbrains.cidr.lang.util.events.impl

import com.jetbrains.cidr.lang.util.events.CidrEventTracer
import java.io.Writer

internal class ArrayListBackedEventTracer : CidrEventTracer {

  val events = mutableListOf<Event>()

  override fun begin(eventCategory: String, eventName: String, details: Any?) {
    synchronized(events) {
      events.add(BeginEvent(currentThreadName(), currentTimeMks(), eventCategory, eventName, details))
    }
  }

  override fun end() {
    synchronized(events) {
      events.add(EndEvent(currentThreadName(), currentTimeMks()))
    }
  }

  override fun write(out: Writer) {
    synchronized(events) {
      out.write("[\n")
      for (e in events) {
        out.write("{")
        when (e) {
          is BeginEvent -> {
            // Phase "B" record; details is turned into text with toString inside quotes, so null
            // prints as null.
            out.write("\"name\": \"${e.eventName}\", \"cat\": \"${e.eventCategory}\", " +
                "\"ph\": \"B\", \"pid\": 0, \"tid\": \"${e.threadName}\", \"ts\": ${e.time}, " +
                "\"args\": {\"details\": \"${e.details}\"} ")
          }
          is EndEvent -> {
            out.write("\"ph\": \"E\", \"pid\": 0, \"tid\": \"${e.threadName}\", \"ts\": ${e.time}")
          }
        }
        out.write("},\n")
      }
      events.clear()
    }
  }

  /**
   * Microseconds from the monotonic clock; for example, 2,500,000 ns becomes 2500.
   */
  private fun currentTimeMks(): Long = System.nanoTime() / 1000

  private fun currentThreadName(): String = Thread.currentThread().name
}
