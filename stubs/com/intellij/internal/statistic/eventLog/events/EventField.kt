// Stand-in for the IDE platform's feature-usage event fields: a named field gives an EventPair with a value.
package com.intellij.internal.statistic.eventLog.events

abstract class EventField<T>(val name: String) {
  fun with(data: T): EventPair<T> = EventPair(this, data)
}
