// Stand-in for the IDE platform's FileUtil (the members the plug-in calls).
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic
  fun createTempFile(dir: File, prefix: String, suffix: String?, create: Boolean, deleteOnExit: Boolean): File {
    dir.mkdirs()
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

  @JvmStatic
  fun loadFile(file: File): String = file.readText()
}
