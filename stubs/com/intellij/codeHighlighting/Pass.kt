// Stand-in for the IDE platform's Pass: the ids of the platform's own highlighting passes (the general one, which the others run after).
package com.intellij.codeHighlighting

object Pass {
  const val UPDATE_ALL = 1
}
