/*
 * Ignores every call and writes nothing; it is the delegate whenever tracing is off.
 */
package com.jetbrains.cidr.lang.util.events.impl

import com.jetbrains.cidr.lang.util.events.CidrEventTracer
import java.io.Writer

internal class NoopEventTracer : CidrEventTracer {
  override fun begin(eventCategory: String, eventName: String, details: Any?) {}

  override fun end() {}

  override fun write(out: Writer) {}
}
