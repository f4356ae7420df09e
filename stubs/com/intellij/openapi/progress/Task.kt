// Stand-in for the IDE platform's Task: work of a project shown with a progress indicator; Backgroundable runs in the background.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project

abstract class Task(val project: Project?, val title: String, val isCancellable: Boolean) {
  abstract fun run(indicator: ProgressIndicator)

  /**
   * Not cancellable by default here; the platform's default is cancellable.
   */
  abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean = false) : Task(project, title, canBeCancelled)
}
