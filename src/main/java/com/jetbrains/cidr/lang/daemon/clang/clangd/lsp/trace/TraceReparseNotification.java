/*
 * Records a reparse request for one file, marking whether it may be cancelled.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import org.jetbrains.annotations.NotNull;

public final class TraceReparseNotification extends TraceNotification {
  @NotNull public final String url;
  @NotNull public final boolean cancellable;

  public TraceReparseNotification(@NotNull String url, boolean cancellable) {
    super(Kind.Reparse);
    this.url = url;
    this.cancellable = cancellable;
  }

  @Override
  @NotNull
  public String[] getUrls() {
    return new String[]{ this.url };
  }

  private TraceReparseNotification() {
    this("", true);
  }

  @Override
  public String toString() {
    // Non-cancellable reparses print under a different tag; for example url x with cancellable
    // false gives StrongReparse[x], while true gives Reparse[x].
    return this.cancellable ? "Reparse[" + this.url + "]" : "StrongReparse[" + this.url + "]";
  }
}
