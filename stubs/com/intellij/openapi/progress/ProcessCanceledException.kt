// Stand-in for the IDE platform's ProcessCanceledException: a computation was cancelled.
package com.intellij.openapi.progress

class ProcessCanceledException : RuntimeException()
