// Stand-in for the IDE platform's HighlightingLevelManager: whether a file is highlighted (each is, until turned off).
package com.intellij.codeInsight.daemon.impl.analysis

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.ConcurrentHashMap

class HighlightingLevelManager private constructor() {
  private val off = ConcurrentHashMap.newKeySet<PsiFile>()

  fun shouldHighlight(file: PsiFile): Boolean = file !in off

  fun setHighlighting(file: PsiFile, on: Boolean) {
    if (on) off.remove(file) else off.add(file)
  }

  companion object {
    /**
     * One instance serves every project here, whereas the platform keeps one per project.
     */
    private val instance = HighlightingLevelManager()

    @JvmStatic
    fun getInstance(project: Project): HighlightingLevelManager = instance
  }
}
