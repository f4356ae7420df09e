/*
 * Holds the result of a stamped lookup: the value, or both stamps when they differ.
 */
package com.jetbrains.cidr.lang.dfa.stateProvider

sealed class TimestampedValue<T>{
  class Success<T>(val data : T, val timestamp: Long) : TimestampedValue<T>()
  class IrrelevantTimestamp<T>(val requestedTimestamp: Long, val storeTimestamp: Long) : TimestampedValue<T>()
}
