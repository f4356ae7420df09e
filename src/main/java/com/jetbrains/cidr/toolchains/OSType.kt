package com.jetbrains.cidr.toolchains

/** The operating system of a host. */
enum class OSType {
  WIN, LINUX, MAC, OTHER;

  companion object {
    /** The system this JVM runs on. */
    @JvmStatic
    fun getCurrent(): OSType {
      // Kotlin's lowercase() ignores the default locale, so a name like "Windows 11" matches
      // "windows" on any machine.
      val name = System.getProperty("os.name").lowercase()
      return when {
        name.startsWith("windows") -> WIN
        name.startsWith("linux") -> LINUX
        name.startsWith("mac") -> MAC
        else -> OTHER
      }
    }
  }
}
