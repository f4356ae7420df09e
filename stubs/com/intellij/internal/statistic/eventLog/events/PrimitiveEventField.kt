// Stand-in for the IDE platform's feature-usage field of a plain value.
package com.intellij.internal.statistic.eventLog.events

open class PrimitiveEventField<T>(name: String) : EventField<T>(name)
