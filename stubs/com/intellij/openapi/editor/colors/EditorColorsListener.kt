// Stand-in for the IDE platform's EditorColorsListener: told when the global colour scheme changes.
package com.intellij.openapi.editor.colors

fun interface EditorColorsListener {
  fun globalSchemeChange(scheme: EditorColorsScheme?)
}
