// Stand-in for the IDE platform's feature-usage field of a Long value.
package com.intellij.internal.statistic.eventLog.events

class LongEventField(name: String) : PrimitiveEventField<Long>(name)
