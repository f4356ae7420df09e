/*
 * Marks one traced interval: constructing it records a begin on the current tracer, and end
 * records the matching end.
 */
package com.jetbrains.cidr.lang.util.events

class CidrEventSpan(eventCategory: String, eventName: String, details: Any?) {
  var ended = false

  init {
    CidrEventTracer.getInstance().begin(eventCategory, eventName, details)
  }

  fun end() {
    // The flag makes repeated end calls record only one end event.
    if (!ended) {
      CidrEventTracer.getInstance().end()
      ended = true
    }
  }
}
