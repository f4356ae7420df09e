// Stand-in for the IDE platform's feature-usage VarargEventId: logs an event of its group with the values of its fields (to the
// "fus" log; an anonymized path as its hash).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.diagnostic.Logger

class VarargEventId(val group: EventLogGroup, val eventId: String, val fields: List<EventField<*>>) {
  fun log(pairs: List<EventPair<*>>) {
    val values = pairs.joinToString(", ") { if (it.field == EventFields.AnonymizedPath) "${it.field.name}=${it.data.hashCode()}" else it.toString() }
    LOG.info("${group.id}/$eventId: $values")
  }

  companion object {
    private val LOG = Logger.getInstance("fus")
  }
}
