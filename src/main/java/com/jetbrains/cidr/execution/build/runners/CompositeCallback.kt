/*
 * Merges the results of a fixed number of task runs into one result for a wrapped callback. Each
 * call to finished folds in the aborted flag and the error and warning counts under a lock, then
 * advances a counter. The merged result goes to the wrapped callback when the counter reaches
 * total. forceFinished folds in one result and reports at once if no report has been made yet.
 */
package com.jetbrains.cidr.execution.build.runners

import com.intellij.task.ProjectTaskNotification
import com.intellij.task.ProjectTaskResult

class CompositeCallback(val basicCallback: ProjectTaskNotification, val total: Int) : ProjectTaskNotification {
    private var myIsAborted = false
    private var myErrors = 0
    private var myWarnings = 0
    private var myCurrentIdx = 0

    override fun finished(executionResult: ProjectTaskResult) {
        synchronized(this) {
            myIsAborted = myIsAborted || executionResult.isAborted
            myErrors += executionResult.errors
            myWarnings += executionResult.warnings
            myCurrentIdx++
            if (myCurrentIdx == total) {
                basicCallback.finished(ProjectTaskResult(myIsAborted, myErrors, myWarnings))
            }
        }
    }

    fun forceFinished(executionResult: ProjectTaskResult) {
        synchronized(this) {
            // Moving the counter to total keeps any later finished or forceFinished call from
            // reporting a second time.
            if (myCurrentIdx < total) {
                myCurrentIdx = total
                myIsAborted = myIsAborted || executionResult.isAborted
                myErrors += executionResult.errors
                myWarnings += executionResult.warnings
                basicCallback.finished(ProjectTaskResult(myIsAborted, myErrors, myWarnings))
            }
        }
    }
}
