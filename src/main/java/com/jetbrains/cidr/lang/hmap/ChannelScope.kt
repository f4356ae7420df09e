package com.jetbrains.cidr.lang.hmap

import java.nio.ByteBuffer

/**
 * The receiver of a block that produces the bytes of a [java.nio.channels.ReadableByteChannel] as they are read:
 * each `emit` suspends until the reader supplies room for the value.
 */
abstract class ChannelScope {
  /**
   * The bytes emitted so far; a Long, so the count may pass Int.MAX_VALUE.
   */
  abstract val totalBytesEmitted: Long

  abstract suspend fun emit(value: Byte)

  abstract suspend fun emit(value: Char)

  abstract suspend fun emit(value: Short)

  abstract suspend fun emit(value: Int)

  abstract suspend fun emit(value: Float)

  abstract suspend fun emit(value: Long)

  abstract suspend fun emit(value: Double)

  abstract suspend fun emit(value: ByteBuffer)
}
