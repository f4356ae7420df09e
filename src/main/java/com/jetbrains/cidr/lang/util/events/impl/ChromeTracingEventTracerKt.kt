@file:JvmName("ChromeTracingEventTracerKt")

package com.jetbrains.cidr.lang.util.events.impl

import com.jetbrains.cidr.lang.util.events.CidrEventTracer

/**
 * A system property to automatically enable the ArrayListBackedEventTracer from startup.
 *
 * Also see DumpTracedEvents and StartTracing actions
 */
const val CIDR_ENABLE_JSON_TRACER = "cidr.enable.json.tracer"

internal fun createDefaultTracer(): CidrEventTracer {
  // True only when the system property equals "true", ignoring case; otherwise tracing records
  // nothing.
  return if (java.lang.Boolean.getBoolean(CIDR_ENABLE_JSON_TRACER)) {
    ArrayListBackedEventTracer()
  } else {
    NoopEventTracer()
  }
}
