// Stand-in for the IDE platform's UI DSL alignments: a cell fills its row (AlignX.FILL) or its row and column (Align.FILL).
package com.intellij.ui.dsl.builder

interface Align {
  companion object {
    @JvmField
    val FILL: Align = object : Align {}
  }
}

enum class AlignX : Align { LEFT, CENTER, RIGHT, FILL }
