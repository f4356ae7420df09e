package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry;

import org.jetbrains.annotations.NotNull;

/**
 * What a clangd service counts about its use: how the IDE's clients fared asking it.
 */
public class ClangTelemetry {
  private final @NotNull ClangClientsTelemetry myClientsTelemetry = new ClangClientsTelemetry();

  public @NotNull ClangClientsTelemetry getClientsTelemetry() {
    return myClientsTelemetry;
  }
}
