package com.intellij.rml.dfa.ide

import com.intellij.openapi.project.Project
import com.intellij.rml.dfa.AnalysisRunner
import com.intellij.rml.dfa.Cancellation
import com.intellij.rml.dfa.RMLInstancesProvider
import com.intellij.rml.dfa.ui.Task
import com.intellij.rml.dfa.ui.ThreadCallback

/** The runner of a project's analyses: tasks run in the calling thread; in dev mode the providers are logged. */
class AnalysisRunnerImpl(private val project: Project) : AnalysisRunner {
  /**
   * The mode is read once when the runner is created, so switching dev mode later does not change
   * this runner's logging.
   */
  override val uiInstancesProvider: ((String, RMLInstancesProvider) -> Unit)? =
    if (DFADebugProvider.getInstance().devMode) { name, _ -> DFADebugProvider.LOG.info("${project.name}: evaluated $name") } else null

  override fun run(task: Task, callback: ThreadCallback) {
    callback.setProgress(task.name, 0.0)
    // Either the engine's own cancellation state or the callback can stop the task.
    task.run(object : Cancellation() {
      override fun checkCancelled() {
        super.checkCancelled()
        callback.checkCancelled()
      }
    })
    // Reached only if the task returns normally; an exception leaves progress where it was.
    callback.setProgress(task.name, 1.0)
  }
}
