/*
 * Turns a crash report into one warning line in the IDE log, prefixed with the daemon context's
 * descriptor.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.reports;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reports a clangd crash to the IDE's log.
 */
public final class ClangCrashReporterImpl implements ClangCrashReporter {
  private static final Logger LOG = Logger.getInstance(ClangCrashReporterImpl.class);

  @Override
  public void report(@NotNull ClangDaemonContext context, @NotNull String message, @Nullable List<String> suspectedFiles) {
    // The suspected files part is added only when the list is not null; an empty list still prints
    // its brackets, as in "Suspected files: []".
    LOG.warn(context.getDescriptor() + ": " + message + (suspectedFiles != null ? "\nSuspected files: " + suspectedFiles : ""));
  }
}
