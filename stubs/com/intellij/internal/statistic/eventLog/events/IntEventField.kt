// Stand-in for the IDE platform's feature-usage field of a Int value.
package com.intellij.internal.statistic.eventLog.events

class IntEventField(name: String) : PrimitiveEventField<Int>(name)
