// Stand-in for the IDE platform's PathUtil (the members the plug-in calls): paths of '/' or the system's separator.
package com.intellij.util

import java.io.File

object PathUtil {
  @JvmStatic
  fun toSystemDependentName(path: String): String = path.replace('/', File.separatorChar)

  @JvmStatic
  fun getFileName(path: String): String = path.trimEnd('/', File.separatorChar).let { it.substring(lastSeparator(it) + 1) }

  @JvmStatic
  fun getParentPath(path: String): String = path.trimEnd('/', File.separatorChar).let { it.substring(0, maxOf(lastSeparator(it), 0)) }

  @JvmStatic
  fun getFileExtension(name: String): String? = getFileName(name).let { n -> n.lastIndexOf('.').takeIf { it >= 0 }?.let { n.substring(it + 1) } }

  private fun lastSeparator(path: String) = maxOf(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar))
}
