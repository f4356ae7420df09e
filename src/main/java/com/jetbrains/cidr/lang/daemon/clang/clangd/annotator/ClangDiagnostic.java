package com.jetbrains.cidr.lang.daemon.clang.clangd.annotator;

import org.jetbrains.annotations.NotNull;

/**
 * A diagnostic clangd reported for a file.
 */
public class ClangDiagnostic {
  private final @NotNull String myMessage;

  public ClangDiagnostic(@NotNull String message) {
    myMessage = message;
  }

  public @NotNull String getMessage() {
    return myMessage;
  }
}
