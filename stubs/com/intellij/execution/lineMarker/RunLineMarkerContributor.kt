// Stand-in for the IDE platform's RunLineMarkerContributor: gives the run marker of a code element (its icon, with the
// executors' run actions); a test's icon tells its last state, and no test has run here, so it is the run icon.
package com.intellij.execution.lineMarker

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

abstract class RunLineMarkerContributor {
  abstract fun getInfo(element: PsiElement): Info?

  class Info(val icon: Icon?)

  protected fun withExecutorActions(icon: Icon?): Info = Info(icon)

  protected fun getTestStateIcon(url: String, project: Project, isSuite: Boolean): Icon = if (isSuite) RUN_SUITE else RUN

  companion object {
    // blank placeholders: the art is not part of the sources
    private val RUN: Icon = EmptyIcon.create(16)
    private val RUN_SUITE: Icon = EmptyIcon.create(16)
  }
}
