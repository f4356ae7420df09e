// Stand-in for the IDE platform's ProjectTaskNotification: told when a build task has finished.
package com.intellij.task

interface ProjectTaskNotification {
  fun finished(executionResult: ProjectTaskResult)
}
