package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A diagnostic clangd reported for a file: its text, how bad it is (a warning unless told) and where, if told.
 */
public class ClangDiagnostic {
  private final @NotNull String myMessage;
  private final @NotNull HighlightSeverity mySeverity;
  private final @Nullable TextRange myRange;

  /**
   * Without a range, the annotator pass draws no highlighter for the diagnostic.
   */
  public ClangDiagnostic(@NotNull String message) {
    this(message, HighlightSeverity.WARNING, null);
  }

  public ClangDiagnostic(@NotNull String message, @NotNull HighlightSeverity severity, @Nullable TextRange range) {
    myMessage = message;
    mySeverity = severity;
    myRange = range;
  }

  public @NotNull String getMessage() {
    return myMessage;
  }

  public @NotNull HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public @Nullable TextRange getRange() {
    return myRange;
  }
}
