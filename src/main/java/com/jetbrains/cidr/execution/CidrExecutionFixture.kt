package com.jetbrains.cidr.execution

import com.jetbrains.cidr.CidrProjectFixtureBase

/** Runs the programs of a test's project; set up after the project fixture, torn down before it. */
open class CidrExecutionFixture<PROJECT_FIXTURE : CidrProjectFixtureBase>(protected val projectFixture: PROJECT_FIXTURE) {
  /**
   * Does nothing here; subclasses set up what their runs need.
   */
  @Throws(Exception::class)
  open fun setUp() {}

  @Throws(Exception::class)
  open fun tearDown() {}
}
