/*
 * IDE action that asks the project's clang language service to dump the server's compilation
 * database. Nothing happens when the event carries no project.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;

import org.jetbrains.annotations.NotNull;

public class ClionDebugDumpServerCompilationDatabase extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    if (e.getProject() != null) {
      // The service is looked up for the event's project, so only that project's database is
      // dumped.
      ClangLanguageService service = ClangLanguageServiceProvider.getLanguageService(e.getProject());
      service.debugDumpCompilationDatabase();
    }
  }
}
