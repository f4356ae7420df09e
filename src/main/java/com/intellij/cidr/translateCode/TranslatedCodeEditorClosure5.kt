package com.intellij.cidr.translateCode

import com.intellij.diff.tools.util.DiffSplitter
import javax.swing.JPanel

// The splitter between source and translation, giving its divider to the editor's mouse listeners
internal class TranslatedCodeEditorClosure5 : DiffSplitter() {
  /**
   * Exposes the protected divider so mouse listeners can be added to it.
   */
  val divider: JPanel get() = myDivider
}
