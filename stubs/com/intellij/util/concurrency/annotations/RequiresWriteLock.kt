// Stand-in for the IDE platform's @RequiresWriteLock marker.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION)
annotation class RequiresWriteLock
