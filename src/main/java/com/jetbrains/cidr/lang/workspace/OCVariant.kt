package com.jetbrains.cidr.lang.workspace

/** The variant a configuration builds, as the parts of its name (e.g. target and build type). */
data class OCVariant(val parts: List<String>) {
  /**
   * OCVariant("Debug") equals OCVariant(listOf("Debug")).
   */
  constructor(name: String) : this(listOf(name))
}
