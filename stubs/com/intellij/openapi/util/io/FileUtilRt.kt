// Stand-in for the IDE platform's FileUtilRt (the members the plug-in calls).
package com.intellij.openapi.util.io

import java.io.File

object FileUtilRt {
  @JvmStatic
  fun getNameWithoutExtension(name: String): String = name.lastIndexOf('.').let { if (it > 0) name.substring(0, it) else name }

  @JvmStatic
  @Throws(java.io.IOException::class)
  fun loadFile(file: File): String = file.readText()

  /** The extension of a file name, after its last dot; "" if there is none. */
  @JvmStatic
  fun getExtension(name: String): String = name.lastIndexOf('.').let { if (it < 0) "" else name.substring(it + 1) }

  @JvmStatic
  fun extensionEquals(fileName: String, extension: String): Boolean = fileName.substringAfterLast('.', "").equals(extension, ignoreCase = true)
}
