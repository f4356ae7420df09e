// Stand-in for the IDE platform's CommonDataKeys.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.editor.Editor

/**
 * Only the two editor keys exist in this stub, unlike the platform's CommonDataKeys, which also
 * has PROJECT and PSI_FILE.
 */
object CommonDataKeys {
  @JvmField
  val EDITOR: DataKey<Editor> = DataKey.create("editor")

  @JvmField
  val EDITOR_EVEN_IF_INACTIVE: DataKey<Editor> = DataKey.create("editor.even.if.inactive")
}
