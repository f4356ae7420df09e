/*
 * Writes each crash report to a new file in the folder given at construction, so reports do not
 * overwrite one another. A failed write is logged rather than rethrown.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.reports;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes each clangd crash report to a file of a folder (system property {@code clangd.report.crashes.to.directory}).
 */
public final class ClangInternalCrashReporter implements ClangCrashReporter {
  private static final Logger LOG = Logger.getInstance(ClangInternalCrashReporter.class);
  private final @NotNull Path myDirectory;

  public ClangInternalCrashReporter(@NotNull Path directory) {
    myDirectory = directory;
  }

  @Override
  public void report(@NotNull ClangDaemonContext context, @NotNull String message, @Nullable List<String> suspectedFiles) {
    try {
      // createTempFile picks a fresh unique name that starts with "clangd-crash-" and ends with
      // ".txt", and the folder must already exist.
      Path report = Files.createTempFile(myDirectory, "clangd-crash-", ".txt");
      // Suspected files go one per line after the message, and the text ends with a newline; the
      // context argument is not written.
      Files.writeString(report, message + (suspectedFiles != null ? "\nSuspected files:\n" + String.join("\n", suspectedFiles) : "") + "\n");
    }
    catch (IOException e) {
      // An IOException is logged as a warning that names the folder, and it is not rethrown.
      LOG.warn("Cannot write a clangd crash report to " + myDirectory, e);
    }
  }
}
