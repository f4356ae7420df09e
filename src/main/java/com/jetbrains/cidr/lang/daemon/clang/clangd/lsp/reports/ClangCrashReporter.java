package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.reports;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports a clangd crash: the message describing what was pending and the files suspected of causing it.
 */
public interface ClangCrashReporter {
  /**
   * Implementations must accept a null suspectedFiles, which adds no file list to the report.
   */
  void report(@NotNull ClangDaemonContext context, @NotNull String message, @Nullable List<String> suspectedFiles);
}
