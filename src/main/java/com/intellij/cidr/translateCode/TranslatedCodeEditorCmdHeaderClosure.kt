package com.intellij.cidr.translateCode

import com.intellij.ui.util.preferredWidth
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import javax.swing.BorderFactory

// Keeps the header's text aligned with the translated text as the gutter resizes
internal class TranslatedCodeEditorCmdHeaderClosure(
  private val header: TranslatedCodeEditor.CmdHeader,
  private val editor: TranslatedCodeEditor,
) : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent) {
    // The left inset equals the gutter width, so the header's text starts where the translated
    // text starts.
    header.border = BorderFactory.createEmptyBorder(0, editor.rightEditor.gutterComponentEx.preferredWidth, 0, 0)
  }
}
