// Stand-in for the IDE platform's feature-usage EventPair: a field with its value.
package com.intellij.internal.statistic.eventLog.events

class EventPair<T>(val field: EventField<T>, val data: T) {
  override fun toString(): String = "${field.name}=$data"
}
