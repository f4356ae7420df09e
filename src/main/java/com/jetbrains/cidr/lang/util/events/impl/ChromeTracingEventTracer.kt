/*
 * Forwards every call to a swappable delegate; start and stop tracing replace it with a recording
 * tracer or a no-op tracer.
 */
package com.jetbrains.cidr.lang.util.events.impl

import com.jetbrains.cidr.lang.util.events.CidrEventTracer
import java.io.Writer

class ChromeTracingEventTracer : CidrEventTracer {
  /**
   * Volatile so that every thread sees a swap; each swap drops the events the old delegate held.
   */
  @Volatile
  var impl: CidrEventTracer = createDefaultTracer()

  override fun begin(eventCategory: String, eventName: String, details: Any?) = impl.begin(eventCategory, eventName, details)

  override fun end() = impl.end()

  override fun write(out: Writer) = impl.write(out)

  fun startTracing() {
    impl = ArrayListBackedEventTracer()
  }

  fun stopTracing() {
    impl = NoopEventTracer()
  }
}
