// Stand-in for the IDE platform's CodeStyleSettingsListener.
package com.intellij.psi.codeStyle

fun interface CodeStyleSettingsListener {
  fun codeStyleSettingsChanged(event: CodeStyleSettingsChangeEvent)
}
