package com.jetbrains.cidr.lang

/**
 * The C/C++ test frameworks whose tests get run markers, by the name clangd gives them. A test's path is its suite and name
 * (a whole suite: its suite alone), the form the framework's test runner takes.
 */
object OCTestFrameworks {
  class Framework(val name: String) {
    /** The path of the test (suite when [testName] is empty) if it is one of this framework's; null otherwise. */
    fun generateTestPath(suiteName: String?, testName: String?, testFrameworkName: String?): String? {
      // Case-sensitive; a null framework name never matches.
      if (testFrameworkName != name) return null
      // Empty names are dropped like null: ("Suite", "Case") gives "Suite/Case", ("Suite", "")
      // gives "Suite", and two empty names give null.
      return listOfNotNull(suiteName?.ifEmpty { null }, testName?.ifEmpty { null }).joinToString("/").ifEmpty { null }
    }
  }

  /**
   * Kept in the order listed.
   */
  private val frameworks = listOf(Framework("google"), Framework("boost"), Framework("doctest"), Framework("catch"))

  @JvmStatic
  fun getFrameworks(): List<Framework> = frameworks
}
