package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

/**
 * Whether a parse publishes its diagnostics: no, if clangd gets to it, or always (sent as its value).
 */
public enum ClionWantDiagnostics {
  No(0),
  Auto(1),
  Yes(2);

  /**
   * This number, not the constant's name or position, is what is sent, so keep each value fixed.
   */
  public final int value;

  ClionWantDiagnostics(int value) {
    this.value = value;
  }
}
