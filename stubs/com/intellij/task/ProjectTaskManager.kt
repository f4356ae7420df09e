// Stand-in for the IDE platform's ProjectTaskManager: only its Result type is used.
package com.intellij.task

abstract class ProjectTaskManager {
  interface Result {
    val isAborted: Boolean

    fun hasErrors(): Boolean
  }
}
