// Stand-in for the IDE platform's EditorSettings: whether an editor wraps long lines.
package com.intellij.openapi.editor

class EditorSettings {
  @Volatile
  private var useSoftWraps = false

  fun isUseSoftWraps(): Boolean = useSoftWraps

  fun setUseSoftWraps(value: Boolean) {
    useSoftWraps = value
  }
}
