package com.jetbrains.cidr

/** A fixture (or test) that lives on a project fixture's project and is registered with it while set up. */
interface CidrProjectDependentFixtureBase
