/*
 * Immutable record of an interval start, with thread name and microsecond timestamp.
 */
package com.jetbrains.cidr.lang.util.events.impl

data class BeginEvent(val threadName: String, val time: Long, val eventCategory: String, val eventName: String, val details: Any?) : Event()
