// Stand-in for the IDE platform's TextEditorHighlightingPassFactory: makes a file's highlighting pass in an editor, if it has one.
package com.intellij.codeHighlighting

import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

interface TextEditorHighlightingPassFactory {
  fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass?
}
