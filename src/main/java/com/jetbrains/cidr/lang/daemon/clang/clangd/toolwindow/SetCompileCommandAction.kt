/*
 * Provides an action that shows and edits a compile command entered by the user for the file open
 * in the editor. Commands are kept per project in a map from file path to argument list, stored in
 * the project's user data under a clangd context key. getValue looks up the file's entry and joins
 * its arguments for the dialog. setValue parses the entered text as bash-style arguments and
 * stores the list. The map is created and attached on first use, so both sides then share one
 * instance.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder

private class SetCompileCommandAction : SetClangdProjectData<List<String>>(
  "Set compilation command for the current file",
  AllIcons.Actions.Properties,
  "Enter compilation command",
  "Compilation command for "
) {
  override fun getDialogTitle(project: Project, dc: DataContext): String {
    return super.getDialogTitle(project, dc) + currentFilePath(dc)
  }

  override fun getValue(project: Project, dc: DataContext): String {
    // With no editor, or no file behind its document, the dialog starts empty, and setValue stores
    // nothing.
    val filePath = currentFilePath(dc) ?: return ""
    val commandsMap = getCommandsMap(project)
    val commandLine = commandsMap[filePath]
    return commandLine2Text(commandLine)
  }

  override fun setValue(project: Project, dc: DataContext, text: String) {
    val filePath = currentFilePath(dc) ?: return
    val commandsMap = getCommandsMap(project)
    commandsMap[filePath] = text2CommandLine(text)
  }

  private fun getCommandsMap(project: Project): MutableMap<String, List<String>?> {
    val userData: MutableMap<String, List<String>?>? = project.getUserData(ClangDaemonContext.USER_DEFINED_COMPILATION_COMMANDS)
    if (userData != null) return userData
    val newCommandsMap = HashMap<String, List<String>?>()
    project.putUserData(ClangDaemonContext.USER_DEFINED_COMPILATION_COMMANDS, newCommandsMap)
    return newCommandsMap
  }

  private fun text2CommandLine(text: String?): List<String>? {
    return if (text == null) null else CidrSwitchBuilder.parseArgs(text, CidrCompilerSwitches.Format.BASH_SHELL)
  }

  /**
   * Arguments are joined with single spaces and no quoting, e.g. [clang, -c, a.c] gives "clang -c
   * a.c". A missing entry gives an empty string.
   */
  private fun commandLine2Text(commandLine: List<String>?): String {
    if (commandLine == null) return ""
    val sb = StringBuilder()
    var rest = false
    for (option in commandLine) {
      if (rest) {
        sb.append(" ")
      }
      sb.append(option)
      rest = true
    }
    return sb.toString()
  }
}

/** The path of the file in the editor of the action's context. */
private fun currentFilePath(dc: DataContext): String? =
  CommonDataKeys.EDITOR.getData(dc)?.let { FileDocumentManager.getInstance().getFile(it.document)?.path }
