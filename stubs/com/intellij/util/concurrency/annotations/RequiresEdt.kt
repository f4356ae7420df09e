// Stand-in for the IDE platform's @RequiresEdt marker.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION)
annotation class RequiresEdt
