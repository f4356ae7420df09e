// Stand-in for the IDE platform's WriteCommandAction: a named, undoable change; the host has no undo, so it runs the change at once.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project
import com.intellij.util.ThrowableRunnable

class WriteCommandAction private constructor(private val project: Project?) {
  private var name: String? = null

  fun withName(name: String): WriteCommandAction = apply { this.name = name }

  fun withUndoConfirmationPolicy(policy: UndoConfirmationPolicy): WriteCommandAction = this

  fun <E : Throwable> run(action: ThrowableRunnable<E>) = action.run()

  companion object {
    @JvmStatic
    fun writeCommandAction(project: Project?): WriteCommandAction = WriteCommandAction(project)
  }
}
