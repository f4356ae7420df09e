/*
 * Edits the project's trace file path under ClangDaemonContext.TRACE_FILE_PATH, and an empty entry
 * clears it.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.toolwindow

import com.intellij.icons.AllIcons
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext

internal class SetTraceFileAction : SetStringKeyClangdProjectData(
  ClangDaemonContext.TRACE_FILE_PATH,
  "Set trace file path (for the next clangd run)",
  AllIcons.Actions.ProfileCPU,
  "Enter path (empty to disable tracing)",
  "Path to tracing file")
