// Stand-in for the IDE platform's inlay hints providers (extension `codeInsight.inlayProvider`): a provider gives the collector of
// an editor's hints for a file, which the inlay pass hands the file's elements and which puts each hint's presentation at its
// offset in the sink.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

interface InlayHintsProvider<T : Any> {
  fun createSettings(): T

  fun getCollectorFor(file: PsiFile, editor: Editor, settings: T, sink: InlayHintsSink): InlayHintsCollector?
}

interface InlayHintsCollector {
  /** @return whether the pass goes on with the element's children */
  fun collect(element: PsiElement, editor: Editor, sink: InlayHintsSink): Boolean
}

abstract class FactoryInlayHintsCollector(editor: Editor) : InlayHintsCollector {
  val factory: PresentationFactory = PresentationFactory(editor)
}

interface InlayHintsSink {
  fun addInlineElement(offset: Int, relatesToPrecedingText: Boolean, presentation: InlayPresentation, placeAtTheEndOfLine: Boolean)
}

/** The settings of a provider that has none. */
class NoSettings
