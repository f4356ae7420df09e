// Stand-in for the IDE platform's feature-usage EventId: logs an event of its group with no values (to the "fus" log).
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

class EventId(val group: EventLogGroup, val eventId: String) {
  /**
   * Writes to the IDE log, unlike the platform, which sends to usage statistics.
   */
  fun log(project: Project?) = Logger.getInstance("fus").info("${group.id}/$eventId")
}
