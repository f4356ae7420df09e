// Stand-in for the IDE platform's feature-usage EventId1: logs an event of its group with the value of its one field (to the "fus" log).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class EventId1<T>(val group: EventLogGroup, val eventId: String, val field: EventField<T>) {
  fun log(project: Project?, value: T) = Logger.getInstance("fus").info("${group.id}/$eventId: ${field.with(value)}")
}
