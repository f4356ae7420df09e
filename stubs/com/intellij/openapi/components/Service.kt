// Stand-in for the IDE platform's @Service: a light service, created on first use without registration.
package com.intellij.openapi.components

@Target(AnnotationTarget.CLASS)
annotation class Service
