/*
 * Records nested begin and end events and dumps them to a Writer; getInstance resolves the
 * implementation registered with ServiceManager.
 */
package com.jetbrains.cidr.lang.util.events

import com.intellij.openapi.components.ServiceManager
import java.io.Writer

interface CidrEventTracer {
  fun begin(eventCategory: String, eventName: String, details: Any?)

  fun end()

  fun write(out: Writer)

  companion object {
    @JvmStatic
    fun getInstance(): CidrEventTracer {
      return ServiceManager.getService(CidrEventTracer::class.java)
    }
  }
}
