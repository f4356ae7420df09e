/*
 * IDE action that prints the clang client telemetry's resolve-failure statistics and opens them as
 * an in-memory plain-text file in the editor. actionPerformed fetches the language service, then
 * its telemetry, and hands the printed text to showStatsInEditor.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.ClangTelemetry;

import org.jetbrains.annotations.NotNull;

public class ClionDebugDumpResolveFailures extends AnAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    if (e.getProject() != null) {
      ClangLanguageService service = ClangLanguageServiceProvider.getLanguageService(e.getProject());
      ClangTelemetry telemetry = service.getTelemetry();
      // Telemetry may be absent, and then no editor tab is opened at all.
      if (telemetry != null) {
        showStatsInEditor(e.getProject(), telemetry.getClientsTelemetry().printResolveFailedStats(), "Failed clang resolve stats");
      }
    }
  }

  private static void showStatsInEditor(@NotNull Project project, @NotNull String text, @NotNull String caption) {
    // Skips opening the file if the project was disposed before this call runs.
    if (project.isDisposed()) return;
    // The caption becomes the file name shown on the editor tab, and the file exists only in
    // memory, not on disk.
    final LightVirtualFile file = new LightVirtualFile(caption, PlainTextLanguage.INSTANCE, text);
    FileEditorManager.getInstance(project).openFile(file, true);
  }
}
