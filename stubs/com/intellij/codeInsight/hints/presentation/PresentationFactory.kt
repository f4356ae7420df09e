// Stand-in for the IDE platform's PresentationFactory: makes the presentations of an editor's inlay hints: small text, a
// sequence, a part shown collapsed until clicked, a reference that acts when clicked. Each shows as its text (toString).
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.Editor

class PresentationFactory(val editor: Editor?) {
  fun smallText(text: String): InlayPresentation = Text(text)

  fun seq(vararg presentations: InlayPresentation): InlayPresentation = Sequence(presentations.toList())

  fun collapsible(prefix: InlayPresentation, collapsed: InlayPresentation, expanded: () -> InlayPresentation, suffix: InlayPresentation,
                  startWithPlaceholder: Boolean): InlayPresentation = Collapsible(prefix, collapsed, expanded, suffix, startWithPlaceholder)

  fun reference(base: InlayPresentation, onClickAction: () -> Unit): InlayPresentation = Reference(base, onClickAction)

  private class Text(val text: String) : InlayPresentation {
    override fun toString(): String = text
  }

  private class Sequence(val presentations: List<InlayPresentation>) : InlayPresentation {
    override fun toString(): String = presentations.joinToString("")
  }

  class Collapsible(val prefix: InlayPresentation, val collapsed: InlayPresentation, val expanded: () -> InlayPresentation,
                    val suffix: InlayPresentation, var isCollapsed: Boolean) : InlayPresentation {
    /** A click shows the other state. */
    fun click() {
      isCollapsed = !isCollapsed
    }

    override fun toString(): String = "$prefix${if (isCollapsed) collapsed else expanded()}$suffix"
  }

  class Reference(val base: InlayPresentation, val onClickAction: () -> Unit) : InlayPresentation {
    fun click() = onClickAction()

    override fun toString(): String = base.toString()
  }
}
