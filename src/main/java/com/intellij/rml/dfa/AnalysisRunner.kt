package com.intellij.rml.dfa

import com.intellij.rml.dfa.ui.Task
import com.intellij.rml.dfa.ui.ThreadCallback

/** Runs the engine's tasks for an IDE: with its progress and cancellation, and shows the providers they create where it can. */
interface AnalysisRunner {
  /** Given each provider an evaluation creates, with what it was created for; null when nothing shows them. */
  val uiInstancesProvider: ((String, RMLInstancesProvider) -> Unit)?

  /** Runs [task] in this thread; stops it (CancellationException) once [callback] is cancelled. */
  fun run(task: Task, callback: ThreadCallback)
}
