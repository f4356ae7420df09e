// Stand-in for the IDE platform's HighlighterLayer: the layers highlighters are painted in.
package com.intellij.openapi.editor.markup

object HighlighterLayer {
  const val SYNTAX = 1000
  const val ADDITIONAL_SYNTAX = 1010
}
