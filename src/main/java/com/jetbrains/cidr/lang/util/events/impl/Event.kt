/*
 * Sealed root of BeginEvent and EndEvent, so the when in write covers both.
 */
package com.jetbrains.cidr.lang.util.events.impl

sealed class Event
