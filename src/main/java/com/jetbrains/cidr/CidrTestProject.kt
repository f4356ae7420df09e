package com.jetbrains.cidr

import java.lang.annotation.Inherited

/** The test-data project a test class opens. */
@Inherited
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CidrTestProject(val project: CidrTestProjects)
