package com.intellij.cidr.translateCode

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

// Translates again with the command line as edited in the header
internal class TranslatedCodeEditorCmdHeaderRefreshHeaderActionClosure(private val editor: TranslatedCodeEditor) : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Does nothing if the header is not a CmdHeader.
    val header = editor.rightEditor.permanentHeaderComponent as? TranslatedCodeEditor.CmdHeader ?: return
    // The edited command replaces the default one.
    runTranslator(editor.getTranslator(), editor.leftEditor, header.getCustomCommand())
  }
}
