/*
 * Edits the project's mirror file path under ClangDaemonContext.MIRROR_FILE_PATH, and an empty
 * entry clears it.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext

internal class SetInputMirrorFileAction : SetStringKeyClangdProjectData(
  ClangDaemonContext.MIRROR_FILE_PATH,
  "Set input mirror file path (for the next clangd run)",
  AllIcons.Actions.Annotate,
  "Enter path (empty to disable mirroring)",
  "Path to mirror file")
