/*
 * Turns a suspend block into a pull-based ReadableByteChannel: each read() installs the caller's
 * buffer as the target and resumes the block, which writes values into it and suspends in
 * requireBuffer once it fills. The one pending continuation sits in onNextBufferContinuation and
 * is taken once through the Iterator methods. When the block ends, it resumes this object as its
 * completion and leaves no continuation, so later reads return -1. Values that straddle a buffer
 * boundary pass through a scratch buffer and are split across reads.
 */
package com.jetbrains.cidr.lang.hmap

import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.AsynchronousCloseException
import java.nio.channels.ClosedChannelException
import java.nio.channels.ReadableByteChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** A channel whose bytes [block] emits, in [byteOrder], as the reader asks for them. */
fun readableByteChannel(byteOrder: ByteOrder, block: suspend ChannelScope.() -> Unit): ReadableByteChannel =
  ChannelScopeBuilder(byteOrder).apply { onNextBufferContinuation = block.createCoroutineUnintercepted(this, this) }

private class ChannelScopeBuilder(
  private val byteOrder: ByteOrder,
) : ChannelScope(), ReadableByteChannel, Iterator<Continuation<Unit>>, Continuation<Unit> {

  @Volatile
  private var open = true
  /**
   * Non-null only while read() runs, so an emit outside read gets ClosedChannelException.
   */
  private var currentBuffer: ByteBuffer? = null
  private var intermediateBuffer: ByteBuffer? = null

  override var totalBytesEmitted = 0L
    private set
  /**
   * Holds at most one continuation: the block's start, or its suspension point waiting for the
   * next read.
   */
  internal var onNextBufferContinuation: Continuation<Unit>? = null

  override fun hasNext(): Boolean {
    return onNextBufferContinuation != null
  }

  override fun next(): Continuation<Unit> {
    // Clearing the slot ensures each continuation is resumed at most once.
    val nextOperation = onNextBufferContinuation ?: throw NoSuchElementException()
    onNextBufferContinuation = null
    return nextOperation
  }

  private fun currentBuffer(): ByteBuffer {
    return currentBuffer ?: throw ClosedChannelException()
  }

  private fun intermediateBuffer(): ByteBuffer {
    // Eight bytes hold the widest primitive, Long or Double; the buffer is reused after clear().
    return intermediateBuffer?.apply { clear() } ?: ByteBuffer.allocate(8)
      .order(byteOrder)
      .also { intermediateBuffer = it }
  }

  private suspend fun requireBuffer(): ByteBuffer {
    var buffer = currentBuffer()
    if (buffer.remaining() > 0) {
      return buffer
    }
    // If nothing has been emitted yet, the first read got a zero-capacity buffer, and waiting
    // would not help.
    if (totalBytesEmitted != 0L) {
      // Suspend until the next read() supplies a fresh target buffer
      suspendCoroutineUninterceptedOrReturn<Unit> {
        onNextBufferContinuation = it
        COROUTINE_SUSPENDED
      }
      buffer = currentBuffer()
      if (buffer.remaining() > 0) {
        return buffer
      }
    }
    throw BufferOverflowException()
  }

  private suspend inline fun emit(bytes: Int, emitter: (ByteBuffer) -> Unit) {
    val buffer = requireBuffer()
    // Use intermediate buffer if current can't hold the data all at once
    if (buffer.remaining() >= bytes) {
      emitter(buffer)
      // The direct path counts bytes here; the split path counts inside copy.
      totalBytesEmitted += bytes
    }
    else {
      val intermediate = intermediateBuffer()
      emitter(intermediate)
      intermediate.flip()
      copy(intermediate, buffer)
    }
  }

  private suspend tailrec fun copy(src: ByteBuffer, currentTarget: ByteBuffer, srcLimit: Int = src.limit()) {
    var target = currentTarget
    // Caps src at what target can take: an 8-byte Long with 3 bytes free sends 3 now (limit 3),
    // then after suspending sends the remaining 5 (limit min(3+100, 8) = 8).
    src.limit(minOf(src.position() + target.remaining(), srcLimit))
    totalBytesEmitted += src.remaining().also { target.put(src) }

    if (src.position() < srcLimit) {
      assert(!target.hasRemaining())
      target = requireBuffer()
      copy(src, target, srcLimit)
    }
  }

  override suspend fun emit(value: Byte): Unit = emit(Byte.SIZE_BYTES) { it.put(value) }

  override suspend fun emit(value: Char): Unit = emit(Char.SIZE_BYTES) { it.putChar(value) }

  override suspend fun emit(value: Short): Unit = emit(Short.SIZE_BYTES) { it.putShort(value) }

  override suspend fun emit(value: Int): Unit = emit(Int.SIZE_BYTES) { it.putInt(value) }

  override suspend fun emit(value: Float): Unit = emit(Float.SIZE_BYTES) { it.putFloat(value) }

  override suspend fun emit(value: Long): Unit = emit(Long.SIZE_BYTES) { it.putLong(value) }

  override suspend fun emit(value: Double): Unit = emit(Double.SIZE_BYTES) { it.putDouble(value) }

  override suspend fun emit(value: ByteBuffer) {
    if (!value.hasRemaining()) {
      return
    }
    copy(value, requireBuffer())
  }

  override fun isOpen(): Boolean {
    return open
  }

  @Synchronized
  override fun close() {
    open = false
    try {
      // A suspended block is resumed with the exception so its own finally blocks run.
      if (hasNext()) {
        val exception = AsynchronousCloseException()
        try {
          next().resumeWithException(exception)
        }
        catch (e: Throwable) {
          // The block rethrows the unhandled close exception through resumeWith; only that same
          // instance is swallowed.
          if (e !== exception) throw e
        }
      }
    }
    finally {
      intermediateBuffer = null
      onNextBufferContinuation = null
    }
  }

  @Synchronized
  override fun read(dst: ByteBuffer): Int {
    if (!open) throw ClosedChannelException()
    if (!hasNext()) return -1
    val order = dst.order()
    // The block writes in byteOrder; the caller's order is restored in finally.
    currentBuffer = dst.order(byteOrder)
    try {
      val offset = dst.position()
      next().resume(Unit)
      val bytes = dst.position() - offset
      // Zero bytes means the block finished without emitting, which counts as end of stream.
      if (bytes == 0) {
        assert(!hasNext()) {
          "Byte channel suspended without emitting data."
        }
        return -1
      }
      return bytes
    }
    finally {
      currentBuffer = null
      dst.order(order)
    }
  }

  override fun resumeWith(result: Result<Unit>) {
    // Errors thrown by the block surface here and propagate out of the read or close that resumed
    // it.
    result.getOrThrow()
  }

  override val context: CoroutineContext
    get() = EmptyCoroutineContext
}
