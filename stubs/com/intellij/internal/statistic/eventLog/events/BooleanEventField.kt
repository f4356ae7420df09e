// Stand-in for the IDE platform's feature-usage field of a Boolean value.
package com.intellij.internal.statistic.eventLog.events

class BooleanEventField(name: String) : PrimitiveEventField<Boolean>(name)
