/*
 * Command-line tool that reads header map files from the given paths and prints them as
 * pretty-printed JSON, nulls included, to standard error; with no arguments it prints a usage line
 * instead.
 */
package com.jetbrains.cidr.lang.hmap

import com.google.gson.GsonBuilder
import java.nio.file.Paths

@Suppress("unused")
object DumpHeaderMap {
    @JvmStatic
    fun main(args: Array<String>) {
        when (args.size) {
            0 -> System.err.println("DumpHeaderMap HMAP_FILE [...]")
            1 -> System.err.println(args[0].readHeaderMap().toJson())
            else -> System.err.println(args.distinct().associateWith { it.readHeaderMap() }.toJson())
        }
    }

    private fun String.readHeaderMap() = OCHeaderMaps.readFromPath(Paths.get(this))

    private fun Any?.toJson(): String = gson.toJson(this)

    private val gson = GsonBuilder().serializeNulls().setPrettyPrinting().create()
}
