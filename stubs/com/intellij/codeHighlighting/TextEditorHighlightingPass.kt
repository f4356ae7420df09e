// Stand-in for the IDE platform's TextEditorHighlightingPass: collects what it highlights in a document (off the UI thread), then
// applies it to the editor.
package com.intellij.codeHighlighting

import com.intellij.openapi.editor.Document
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project

abstract class TextEditorHighlightingPass protected constructor(@JvmField protected val myProject: Project,
                                                               @JvmField protected val myDocument: Document?) {
  abstract fun doCollectInformation(progress: ProgressIndicator)

  abstract fun doApplyInformationToEditor()

  /**
   * Runs unconditionally; the platform first checks that the pass is still valid.
   */
  fun collectInformation(progress: ProgressIndicator) = doCollectInformation(progress)

  fun applyInformationToEditor() = doApplyInformationToEditor()
}
