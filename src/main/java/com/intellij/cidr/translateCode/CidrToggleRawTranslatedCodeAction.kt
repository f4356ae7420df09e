/*
 * Keeps the raw-output choice in a JVM system property, so it holds for the whole process and
 * every editor; switching it translates the current editor's source again.
 */
package com.intellij.cidr.translateCode

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.ToggleAction

/** Shows the translator's output as it is (all directives and labels), then translates again. */
class CidrToggleRawTranslatedCodeAction : ToggleAction(CidrTranslateCodeBundle.message("action.CidrToggleRawTranslatedCode.text")) {
  override fun isSelected(e: AnActionEvent): Boolean = isRaw()

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    System.setProperty(RAW_PROPERTY, state.toString())
    // Outside a translated-code editor only the flag changes and nothing is translated.
    val editor = e.getData(CommonDataKeys.EDITOR_EVEN_IF_INACTIVE)?.getUserData(translatedCodeEditorKey) ?: return
    runTranslator(editor.getTranslator(), editor.leftEditor)
  }

  companion object {
    private const val RAW_PROPERTY = "cidr.translated.code.raw"

    /**
     * Boolean.getBoolean gives false unless the property is "true", ignoring case.
     */
    fun isRaw(): Boolean = java.lang.Boolean.getBoolean(RAW_PROPERTY)
  }
}
