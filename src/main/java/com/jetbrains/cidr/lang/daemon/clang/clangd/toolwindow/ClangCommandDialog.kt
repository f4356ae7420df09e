/*
 * A modeless dialog lets the user send an arbitrary request or notification to the running clangd
 * server. The form is bound to a single ClangCommand, and on OK the panel's apply step writes the
 * edited values into it. After that the dialog closes and executeCommand parses the params and
 * looks up the provider, the clangd language service and its remote endpoint, in that order. Each
 * failed step shows a notification and stops. Request answers arrive asynchronously and are shown
 * as pretty-printed JSON.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.intellij.json.JsonFileType
import com.intellij.openapi.editor.ex.util.EditorUtil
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
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.lang.daemon.ClangdBundle
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdLanguageService
import javax.swing.JComponent
import javax.swing.JTextField

internal class ClangCommandDialog(val project: Project) : DialogWrapper(project, true, DialogWrapper.IdeModalityType.MODELESS) {

  private lateinit var panel: DialogPanel
  /**
   * Shared model: the bindings load their initial values from it, apply writes edits back, and
   * executeCommand reads it afterwards.
   */
  val command = ClangCommand()

  init {
    title = ClangdBundle.message("execute.command.dialog.title")
    setOKButtonText(ClangdBundle.message("execute.command.ok.button.text"))
    // DialogWrapper.init builds the content through createCenterPanel, which assigns panel;
    // doOKAction relies on it being set.
    init()
    initValidation()
  }

  override fun createCenterPanel(): JComponent {
    panel = panel {
      val methodName = ClangdBundle.message("clangd.execute.command.panel.label.request")
      row(methodName) {
        checkBox(methodName).bindSelected(command::request)
      }
      val labelMethod = ClangdBundle.message("clangd.execute.command.panel.label.method")
      row(labelMethod) {
        // On apply, the accepted method name is added to this field's stored history so it can be
        // picked again later.
        val field = TextFieldWithStoredHistory("CLANG_METHOD_NAME_FIELD")
        cell(field).align(AlignX.FILL).bind(
            TextFieldWithStoredHistory::getText,
            TextFieldWithStoredHistory::setText,
            command::method.toMutableProperty()
        )
            .validationOnInput { validateNotBlank(it.textEditor,
                                                  ClangdBundle.message("execute.command.method.empty.error.message")) }
            .validationOnApply { validateNotBlank(it.textEditor,
                                                  ClangdBundle.message("execute.command.method.empty.error.message")) }
            .onApply { field.addCurrentTextToHistory() }
            .focused()
      }
      row {
        val editorTextField = EditorTextField(project, JsonFileType.INSTANCE)
        editorTextField.setOneLineMode(false)
        editorTextField.setFontInheritedFromLAF(false)
        editorTextField.font = EditorUtil.getEditorFont()
        cell(editorTextField).align(Align.FILL)
            .label(ClangdBundle.message("clangd.execute.command.panel.label.params"), LabelPosition.TOP)
            .bind({component -> component.document.text },
                  { component, value -> component.text = value},
                  command::params.toMutableProperty())
            .validationOnApply {
              // An empty params string passes as null. A JsonParseException turns into a
              // validation error that shows the parser's message.
              try {
                command.parseParams()
                null
              } catch (e: JsonParseException) {
                error(e.message ?: "")
              }
            }
      }.resizableRow()
    }
    // The size is restored from DimensionService under the class's simple name, falling back to
    // 640×480 scaled for the screen.
    panel.preferredSize = DimensionService.getInstance().getSize(javaClass.simpleName) ?: JBUI.size(640, 480)
    return panel
  }

  override fun doOKAction() {
    // Apply must run first so that command holds the form values before the dialog closes and the
    // command is sent.
    panel.apply()
    super.doOKAction()
    executeCommand()
  }

  private fun executeCommand() {
    val params: JsonElement?
    try {
      // The params are parsed again here because the send needs the JsonElement. Empty params are
      // sent as null.
      params = command.parseParams()
    } catch (e: JsonParseException) {
      showNotification(project, ClangdBundle.message("clangd.execute.command.panel.notify.invalid.json"))
      return
    }
    val clangLanguageServiceProvider = ClangLanguageServiceProvider.getProvider(project)
    if (clangLanguageServiceProvider == null) {
      showNotification(project, "ClangLanguageServiceProvider not found")
      return
    }
    // The command goes only to a service that has already started and is a ClangdLanguageService.
    val languageService = clangLanguageServiceProvider.ifStarted as? ClangdLanguageService
    if (languageService == null) {
      showNotification(project, "ClangdLanguageService not found")
      return
    }
    val connection = languageService.remoteEndpoint()
    if (connection == null) {
      showNotification(project, "ServerConnection not found")
      return
    }
    if (command.request) {
      // The answer arrives asynchronously. An error shows its message, or its string form if the
      // message is null. A success is serialized with nulls kept and passed to the editor along
      // with the method name.
      connection.request(command.method, params).whenComplete { answer, error ->
        if (error != null) showNotification(project, error.message ?: error.toString())
        else showJsonInEditor(project, GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(answer), command.method)
      }
    } else {
      // This is a notification, so no response is awaited.
      connection.notify(command.method, params)
    }
  }

  private fun ValidationInfoBuilder.validateNotBlank(field: JTextField, message: String): ValidationInfo? {
    // Null or blank text fails, so "   " is reported as empty. Any non-blank text returns null,
    // which means valid.
    field.text?.let {
      if (!it.isBlank()) {
        return null
      }
    }
    return error(message)
  }
}
