package com.jetbrains.cidr

/** The test-data projects a test class may open, by path under the test-data projects folder. */
enum class CidrTestProjects(val path: String) {
  /**
   * The only entry, so every CidrTestProject annotation names this one.
   */
  NO_PROJECT(""),
}
