// Stand-in for the IDE platform's ResourceUtil: class-path resources.
package com.intellij.util

import java.io.InputStream

object ResourceUtil {
  @JvmStatic
  fun getResourceAsStream(loader: ClassLoader, basePath: String, fileName: String): InputStream? = loader.getResourceAsStream("$basePath/$fileName")

  @JvmStatic
  @Throws(java.io.IOException::class)
  fun loadText(stream: InputStream): String = stream.use { String(it.readBytes()) }
}
