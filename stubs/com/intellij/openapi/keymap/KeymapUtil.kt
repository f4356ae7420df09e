// Stand-in for the IDE platform's KeymapUtil: the keyboard shortcut of an action; no keymap binds any here, so it is empty.
package com.intellij.openapi.keymap

import com.intellij.openapi.actionSystem.AnAction

object KeymapUtil {
  @JvmStatic
  fun getFirstKeyboardShortcutText(action: AnAction?): String = ""
}
