package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry;

/**
 * Why building a preamble failed.
 */
public enum BuildPreambleError {
  /**
   * Keys of the per-path failure counts in ClangTelemetry.Preamble.
   */
  DidntHitTargetFile,
  Other
}
