/*
 * Records an interval end: thread name and microsecond timestamp only.
 */
package com.jetbrains.cidr.lang.util.events.impl

data class EndEvent(val threadName: String, val time: Long) : Event()
