package com.jetbrains.cidr

/** A code-insight fixture of a test case: set up last, torn down first. */
interface CidrCodeInsightFixtureMarker {
  @Throws(Exception::class)
  fun setUp()

  @Throws(Exception::class)
  fun tearDown()
}
