package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;

import org.jetbrains.annotations.NotNull;

/**
 * A clang-tidy warning on a file: the check that reported it ({@code readability-...}, {@code clion-...}), its text and where.
 */
public class ClangTidyDiagnostic extends ClangDiagnostic {
  /**
   * The check name is kept apart from the message text, so a warning can be matched to its check.
   */
  private final @NotNull String myDiagnosticName;
  private final @NotNull TextRange myRange;

  public ClangTidyDiagnostic(@NotNull String diagnosticName, @NotNull String message, @NotNull TextRange range) {
    super(message);
    myDiagnosticName = diagnosticName;
    myRange = range;
  }

  public @NotNull String getDiagnosticName() {
    return myDiagnosticName;
  }

  public @NotNull TextRange getRange() {
    return myRange;
  }
}
