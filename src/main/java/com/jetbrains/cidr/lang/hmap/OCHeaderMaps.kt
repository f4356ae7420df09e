package com.jetbrains.cidr.lang.hmap

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path

/**
 * Reads Clang/Xcode header maps (`.hmap`): a header of magic `hmap`, version 1, string-table offset, entry count,
 * bucket count and longest value, then 12-byte buckets of string offsets (key, prefix, suffix); offset 0 is an empty bucket.
 * The magic also tells the byte order.
 */
object OCHeaderMaps {
  /**
   * 'hmap' read as a big-endian Int: 0x686D6170.
   */
  private const val MAGIC = ('h'.code shl 24) or ('m'.code shl 16) or ('a'.code shl 8) or 'p'.code
  private const val VERSION: Short = 1
  private const val HEADER_SIZE = 24
  private const val BUCKET_SIZE = 12

  /** The map's entries, include name to `prefix + suffix`, in bucket order. */
  @JvmStatic
  @Throws(IOException::class)
  fun readFromPath(path: Path): Map<String, String> {
    val buffer = ByteBuffer.wrap(Files.readAllBytes(path))
    // A file too short for the header fails before anything is read from it.
    if (buffer.remaining() < HEADER_SIZE) throw IOException("$path: not a header map")
    // order(it) switches the buffer itself, so getShort(4) reads in the order being tried; the
    // magic reads right in only one of them.
    val order = listOf(ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN).firstOrNull {
      buffer.order(it).getInt(0) == MAGIC && buffer.getShort(4) == VERSION
    } ?: throw IOException("$path: not a header map")
    buffer.order(order)
    val stringsOffset = buffer.getInt(8)
    val bucketCount = buffer.getInt(16)
    // The bucket count must be 0 or a power of two, and all buckets must fit: 8 buckets need 24 +
    // 8 * 12 = 120 bytes. Long math keeps the product from overflowing.
    if (Integer.bitCount(bucketCount) > 1 || HEADER_SIZE.toLong() + bucketCount.toLong() * BUCKET_SIZE > buffer.limit()) {
      throw IOException("$path: corrupt header map")
    }

    fun string(offset: Int): String {
      // The offset is unsigned and added as a Long, so a huge one fails the limit check instead of
      // wrapping round.
      val start = stringsOffset.toLong() + Integer.toUnsignedLong(offset)
      if (start >= buffer.limit()) throw IOException("$path: corrupt header map")
      var end = start.toInt()
      // A string ends at its NUL byte, or at the buffer's end if there is none.
      while (end < buffer.limit() && buffer.get(end) != 0.toByte()) end++
      return String(buffer.array(), start.toInt(), end - start.toInt(), Charsets.UTF_8)
    }

    val entries = LinkedHashMap<String, String>()
    for (bucket in 0 until bucketCount) {
      // Bucket 2 starts at 24 + 2 * 12 = 48; its key, prefix and suffix offsets are at +0, +4 and
      // +8.
      val at = HEADER_SIZE + bucket * BUCKET_SIZE
      val key = buffer.getInt(at)
      if (key == 0) continue
      // A repeated key keeps its last value but the position of its first bucket.
      entries[string(key)] = string(buffer.getInt(at + 4)) + string(buffer.getInt(at + 8))
    }
    return entries
  }
}
