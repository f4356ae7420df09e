/*
 * Checks header map reading against clang. writeHeaderMap builds a binary map in a chosen byte
 * order, and clang must compile through it. Both the DumpHeaderMap tool and
 * OCHeaderMaps.readFromPath must then give each key joined to its prefix and suffix.
 */
package com.jetbrains.cidr.lang.hmap

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PrintStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path

class HeaderMapTest {
  @get:Rule
  val tmp = TemporaryFolder()

  @Test
  fun `DumpHeaderMap prints as JSON the entries of a header map clang includes through`() {
    val dir = tmp.root.toPath()
    Files.createDirectories(dir.resolve("real"))
    Files.writeString(dir.resolve("real/Bar.h"), "int bar(void);\n")
    Files.writeString(dir.resolve("t.c"), "#include \"Foo/Bar.h\"\nint main(void) { return bar(); }\n")
    val map = dir.resolve("map.hmap")
    // Foo/Bar.h points into the real folder, so the include in t.c resolves only through the map;
    // Baz.h is never included and only shows up in the dump.
    writeHeaderMap(map, ByteOrder.LITTLE_ENDIAN, mapOf("Foo/Bar.h" to ("$dir/real/" to "Bar.h"), "Baz.h" to ("/x/" to "Baz.h")))

    val clang = ProcessBuilder("clang", "-fsyntax-only", "-I", map.toString(), dir.resolve("t.c").toString()).redirectErrorStream(true).start()
    // Clang's combined output is the assertion message, so a failed compile shows its diagnostics.
    assertEquals(clang.inputStream.readAllBytes().decodeToString(), 0, clang.waitFor())

    val err = ByteArrayOutputStream()
    val stderr = System.err
    // The dump's JSON is read from standard error, so that stream goes to a buffer until finally
    // restores it.
    System.setErr(PrintStream(err, true))
    try {
      Class.forName("com.jetbrains.cidr.lang.hmap.DumpHeaderMap").getMethod("main", Array<String>::class.java)
        .apply { isAccessible = true }.invoke(null, arrayOf(map.toString()))
    }
    finally {
      System.setErr(stderr)
    }
    assertEquals(mapOf("Foo/Bar.h" to "$dir/real/Bar.h", "Baz.h" to "/x/Baz.h"), Gson().fromJson(err.toString(), Map::class.java))
  }

  @Test
  fun `the reader takes either byte order and refuses what is no header map`() {
    val map = tmp.root.toPath().resolve("be.hmap")
    writeHeaderMap(map, ByteOrder.BIG_ENDIAN, mapOf("a.h" to ("inc/" to "a.h")))
    assertEquals(mapOf("a.h" to "inc/a.h"), OCHeaderMaps.readFromPath(map))
    Files.writeString(map, "#pragma once\nint not_a_map;\n")
    assertThrows(IOException::class.java) { OCHeaderMaps.readFromPath(map) }
  }

  /** Writes a header map as clang reads it: hashed, linearly probed buckets and a string table after them. */
  private fun writeHeaderMap(file: Path, order: ByteOrder, entries: Map<String, Pair<String, String>>) {
    // The table starts with one zero byte, so no string gets offset 0 and a bucket whose key
    // offset is 0 counts as empty below.
    val strings = ByteArrayOutputStream().apply { write(0) }
    // Returns the offset the string will have, then appends it with a terminating zero byte; the
    // first call returns 1.
    fun offset(s: String) = strings.size().also { strings.write(s.toByteArray()); strings.write(0) }
    // A power of two at least twice the entry count: 2 entries give 2*4 = 8 buckets and 1 gives 4.
    // At least one entry is needed, since maxOf below throws on an empty collection.
    val buckets = Integer.highestOneBit(entries.size) * 4
    val table = IntArray(buckets * 3)
    for ((key, value) in entries) {
      // The hash is the sum of 13 times each lowercased character code. On a taken bucket the
      // index moves on by one, wrapping through the mask buckets - 1.
      var i = key.lowercase().sumOf { it.code * 13 }
      while (table[(i and buckets - 1) * 3] != 0) i++
      val at = (i and buckets - 1) * 3
      table[at] = offset(key); table[at + 1] = offset(value.first); table[at + 2] = offset(value.second)
    }
    val channel = readableByteChannel(order) {
      emit(0x686d6170)
      emit(1.toShort())
      emit(0.toShort())
      // The string table follows a 24-byte header (five ints, two shorts) and 12 bytes per bucket
      // of three ints; with 8 buckets that is 24 + 96 = 120.
      emit(24 + buckets * 12)
      emit(entries.size)
      emit(buckets)
      emit(entries.values.maxOf { it.first.length + it.second.length })
      table.forEach { emit(it) }
      emit(ByteBuffer.wrap(strings.toByteArray()))
    }
    Files.newOutputStream(file).use { out ->
      val buffer = ByteBuffer.allocate(10)
      // Copies the channel in 10-byte chunks until read returns -1, writing only the bytes filled
      // in each pass.
      while (channel.read(buffer) >= 0) out.write(buffer.array(), 0, buffer.position()).also { buffer.clear() }
    }
  }
}
