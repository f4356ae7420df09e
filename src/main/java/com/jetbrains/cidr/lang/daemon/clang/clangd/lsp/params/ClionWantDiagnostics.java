package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import com.google.gson.annotations.SerializedName;

/**
 * Whether a parse publishes its diagnostics: no, if clangd gets to it, or always.
 */
public enum ClionWantDiagnostics {
  @SerializedName("0") No(0),
  @SerializedName("1") Auto(1),
  @SerializedName("2") Yes(2);

  public final int value;

  ClionWantDiagnostics(int value) {
    this.value = value;
  }
}
