// Stand-in for the IDE platform's FileUtil (the members the plug-in calls).
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic
  fun createTempFile(dir: File, prefix: String, suffix: String?, create: Boolean, deleteOnExit: Boolean): File {
    dir.mkdirs()
    // A prefix shorter than three characters throws here; the platform pads it to three first.
    val file = File.createTempFile(prefix, suffix, dir)
    if (!create) file.delete()
    if (deleteOnExit) file.deleteOnExit()
    return file
  }

  /** Whether [ancestor] is [file] (unless [strict]) or a folder above it, by their absolute normalized paths. */
  @JvmStatic
  fun isAncestor(ancestor: File, file: File, strict: Boolean): Boolean {
    val a = ancestor.absoluteFile.toPath().normalize()
    val f = file.absoluteFile.toPath().normalize()
    return f.startsWith(a) && !(strict && f == a)
  }

  /** [path] relative to [base] with [separator] between names, or null when one is relative and the other not. */
  @JvmStatic
  fun getRelativePath(base: String, path: String, separator: Char): String? {
    val basePath = java.nio.file.Paths.get(base)
    val filePath = java.nio.file.Paths.get(path)
    if (basePath.isAbsolute != filePath.isAbsolute) return null
    return basePath.normalize().relativize(filePath.normalize()).joinToString(separator.toString())
  }
  @JvmStatic
  fun loadFile(file: File): String = file.readText()

  @JvmStatic
  fun toSystemDependentName(path: String): String = path.replace('/', File.separatorChar).replace('\\', File.separatorChar)

  @JvmStatic
  fun toSystemIndependentName(path: String): String = path.replace('\\', '/')

  @JvmStatic
  fun exists(path: String?): Boolean = path != null && File(path).exists()

  /**
   * The suffix lands before the random part of the name here; the platform puts it at the end.
   */
  @JvmStatic
  fun createTempDirectory(prefix: String, suffix: String?): File = java.nio.file.Files.createTempDirectory(prefix + (suffix ?: "")).toFile()

  @JvmStatic
  fun delete(file: File): Boolean = file.deleteRecursively()

  @JvmStatic
  fun loadFile(file: File, charset: java.nio.charset.Charset): String = file.readText(charset)

  @JvmStatic
  fun isAbsolute(path: String): Boolean = File(path).isAbsolute

  /** The regular expression of an Ant pattern: `**` any folders, `*` any name part, `?` one character. */
  @JvmStatic
  fun convertAntToRegexp(antPattern: String): String = buildString {
    var i = 0
    while (i < antPattern.length) {
      val c = antPattern[i]
      when {
        antPattern.startsWith("**/", i) -> { append("(?:.*/)?"); i += 2 }
        antPattern.startsWith("**", i) -> { append(".*"); i++ }
        c == '*' -> append("[^/]*")
        c == '?' -> append("[^/]")
        else -> append(Regex.escape(c.toString()))
      }
      i++
    }
  }
}
