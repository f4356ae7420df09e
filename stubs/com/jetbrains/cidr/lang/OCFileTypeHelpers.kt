// Stand-in for the C++ front end's OCFileTypeHelpers: tells C-family sources and headers by their names' extensions.
package com.jetbrains.cidr.lang

object OCFileTypeHelpers {
  private val SOURCE_EXTENSIONS = setOf("c", "cc", "cpp", "cxx", "c++", "cp", "m", "mm", "cu", "ixx", "cppm")
  private val HEADER_EXTENSIONS = setOf("h", "hh", "hpp", "hxx", "h++", "inl", "ipp", "tpp", "tcc", "inc", "def", "pch", "cuh")

  @JvmStatic
  fun sourceExtensions(): Set<String> = SOURCE_EXTENSIONS

  @JvmStatic
  fun headerExtensions(): Set<String> = HEADER_EXTENSIONS

  @JvmStatic
  fun isSourceFile(name: String): Boolean = extension(name) in SOURCE_EXTENSIONS

  /** A file of no C-family extension (a module map, a text file): nothing includes it as code, so it has no root to find. */
  @JvmStatic
  fun isNeverNeedToFindRoot(name: String): Boolean = extension(name).let { it !in SOURCE_EXTENSIONS && it !in HEADER_EXTENSIONS && it.isNotEmpty() }

  private fun extension(name: String): String = name.substringAfterLast('.', "").lowercase()
}
