// Stand-in for the IDE platform's ProjectTaskResult: how a build task ended.
package com.intellij.task

class ProjectTaskResult(val isAborted: Boolean, val errors: Int, val warnings: Int)
