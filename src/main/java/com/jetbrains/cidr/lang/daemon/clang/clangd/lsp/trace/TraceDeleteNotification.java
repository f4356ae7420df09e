/*
 * Trace record of kind Delete that carries a single URL.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import org.jetbrains.annotations.NotNull;

public final class TraceDeleteNotification extends TraceNotification {
  @NotNull public final String url;

  public TraceDeleteNotification(@NotNull String url) {
    super(Kind.Delete);
    this.url = url;
  }

  @Override
  @NotNull
  public String[] getUrls() {
    // Builds a fresh one-element array on each call, so callers may change it without touching
    // this record.
    return new String[]{ this.url };
  }

  @Override
  public String toString() {
    return "Delete[" + this.url + "]";
  }
}
