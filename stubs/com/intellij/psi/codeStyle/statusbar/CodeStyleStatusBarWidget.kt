// Stand-in for the IDE platform's code-style status-bar widget: it shows the code style of the file of the editor that gained the
// focus last (again when the code style changes): the text and popup actions of the status-bar contributor of the registered
// codeStyleSettingsModifier that changed the file's style, else the file's indent options and the action configuring them.
package com.intellij.psi.codeStyle.statusbar

import com.intellij.application.options.CodeStyle
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.ex.FocusChangeListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.impl.status.TextPanel
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings
import javax.swing.JComponent

class CodeStyleStatusBarWidget(private val project: Project) : TextPanel(), CustomStatusBarWidget {
  /** The actions of the widget's popup. */
  @Volatile var actions: List<AnAction> = emptyList()
    private set
  @Volatile private var focused: Editor? = null

  init {
    EditorFactory.getInstance().eventMulticaster.addFocusChangeListener(object : FocusChangeListener {
      override fun focusGained(editor: Editor) {
        if (editor.project === project) update(editor)
      }
    }, project)
    // a changed style (ClangFormat switched off, say) is shown for the focused editor's file
    CodeStyleSettingsManager.getInstance(project).subscribe { focused?.let(::update) }
  }

  private fun update(editor: Editor) {
    focused = editor
    val file = FileDocumentManager.getInstance().getFile(editor.document)?.let { PsiManager.getInstance(project).findFile(it) } ?: return
    val settings = CodeStyle.getSettings(file)
    val contributor = (settings as? TransientCodeStyleSettings)?.let { it.modifier?.getStatusBarUiContributor(it) }
    val options = settings.getLanguageIndentOptions(file.getLanguage())
    text = contributor?.getStatusText(file) ?: if (options.USE_TAB_CHARACTER) "Tab" else "${options.INDENT_SIZE} spaces"
    actions = contributor?.takeIf { it.areActionsAvailable(file.getVirtualFile()) }?.getActions(file)?.toList()
              ?: listOf(CodeStyleStatusBarWidgetFactory.createDefaultIndentConfigureAction(file))
  }

  override fun ID(): String = ID

  override fun getComponent(): JComponent = this

  companion object {
    const val ID: String = "CodeStyleStatusBarWidget"
  }
}
