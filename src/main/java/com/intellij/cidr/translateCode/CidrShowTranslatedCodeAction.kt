package com.intellij.cidr.translateCode

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/** Opens the translated-code editor on the file of the current editor, with the first registered translator. */
class CidrShowTranslatedCodeAction : AnAction() {
  init {
    templatePresentation.text = CidrTranslateCodeBundle.message("action.CidrShowTranslatedCode.text")
  }

  override fun actionPerformed(e: AnActionEvent) {
    // Nothing happens without an editor or a registered translator. The first translator in
    // extension order is used.
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val translator = CidrTranslator.EP_NAME.extensionList.firstOrNull() ?: return
    runTranslator(translator, editor)
  }
}
