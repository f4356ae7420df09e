/*
 * Collects an indexer command and its arguments in a modeless dialog and runs them when Execute is
 * pressed. The form binds a command field with stored history and a multi-line editor to
 * cmdAndArg. doOKAction first applies the panel to copy the field values into cmdAndArg, then
 * closes the dialog, then builds a ClangIndexerCommand from them for runIndexerCommand. Without an
 * app console it only shows a notification.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.DimensionService
import com.intellij.ui.EditorTextField
import com.intellij.ui.TextFieldWithStoredHistory
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.LabelPosition
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIndexerCommand

import javax.swing.JComponent
import javax.swing.JTextField

/**
 * The dialog expects a command and arguments.
 *
 * The dialog is modeless.
 */
internal class ClangIndexerCustomCommandDialog(
  val project: Project,
  val appState: IndexAppState,
  val isStateful: Boolean,
) : DialogWrapper(project, true, IdeModalityType.MODELESS) {
  /**
   * Holds the form values only after panel.apply() runs in doOKAction; executeCommand reads them
   * afterwards.
   */
  val cmdAndArg = CmdAndArg()

  /**
   * Assigned in createCenterPanel, which DialogWrapper.init() triggers, so it is set before
   * doOKAction can run.
   */
  private lateinit var panel: DialogPanel

  init {
    title = "Specify indexer command"
    setOKButtonText("Execute")
    init()
    initValidation()
  }

  override fun createCenterPanel(): JComponent {
    panel = panel {
      row("Command:") {
        val commandTextField = TextFieldWithStoredHistory(
          "CLANG_INDEXER_COMMAND_FIELD")
        // The same blank check runs on every edit and on apply, so Execute is refused while the
        // command is empty or only whitespace.
        cell(commandTextField).align(AlignX.FILL)
          .bind(TextFieldWithStoredHistory::getText, TextFieldWithStoredHistory::setText,
                cmdAndArg::command.toMutableProperty())
          .validationOnInput { validator(it.textEditor, "Command shouldn't be empty") }
          .validationOnApply { validator(it.textEditor, "Command shouldn't be empty") }
          .onApply {
            // Runs during panel.apply(), so the command enters the history only when Execute is
            // pressed.
            commandTextField.addCurrentTextToHistory()
          }
          .focused()
      }

      row {
        val editorTextField = EditorTextField(
          project,
          PlainTextFileType.INSTANCE
        )
        editorTextField.apply {
          isOneLineMode = false
          setFontInheritedFromLAF(false)
          font = EditorUtil.getEditorFont()
        }

        cell(editorTextField).align(Align.FILL)
          .label("Arguments:", LabelPosition.TOP)
          .bind({ editor -> editor.text }, { editor, text -> editor.text = text },
                cmdAndArg::arguments.toMutableProperty())
      }.resizableRow()
    }

    // Uses a size stored under this key for the project if there is one, else 640 by 480 scaled by
    // JBUI.
    val preferredSize = DimensionService.getInstance().getSize("ClangIndexerCommandDialog", project) ?: JBUI.size(640, 480)
    panel.preferredSize = preferredSize
    return panel
  }

  override fun doOKAction() {
    // Must come before executeCommand, because it copies both fields into cmdAndArg.
    panel.apply()

    // here we close the dialog
    super.doOKAction()

    // Runs after the dialog has closed, so a missing console is reported by notification rather
    // than inside the dialog.
    executeCommand()
  }

  private fun executeCommand() {
    val appConsoleView = appState.appConsoleView
    if (appConsoleView == null) {
      showNotification(project, "Indexer App Console is not created yet!")
      return
    }

    runIndexerCommand(
      project,
      appConsoleView,
      isStateful,
      ClangIndexerCommand(cmdAndArg.command, cmdAndArg.arguments)
    )
  }

  private fun ValidationInfoBuilder.validator(field: JTextField, message: String): ValidationInfo? {
    // isNullOrBlank treats whitespace-only text as empty, so text such as two spaces yields the
    // error.
    return if (field.text.isNullOrBlank()) error(message) else null
  }
}
