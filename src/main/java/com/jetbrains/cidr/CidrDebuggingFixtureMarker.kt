package com.jetbrains.cidr

/** A debugging fixture of a test case: set up after the execution fixture, torn down before it. */
interface CidrDebuggingFixtureMarker {
  @Throws(Exception::class)
  fun setUp()

  @Throws(Exception::class)
  fun tearDown()

  fun waitForDebuggerAndSwingEvents()
}
