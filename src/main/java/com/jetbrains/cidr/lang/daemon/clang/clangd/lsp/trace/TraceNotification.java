/*
 * Base for trace events: each subclass fixes its Kind in its constructor and reports the file URLs
 * it touches through getUrls.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import org.jetbrains.annotations.NotNull;

public abstract class TraceNotification {
  @NotNull protected final Kind myKind;

  public TraceNotification(@NotNull Kind kind) {
    this.myKind = kind;
  }

  @NotNull
  public Kind getKind() {
    return this.myKind;
  }

  @NotNull
  public abstract String[] getUrls();

  public static enum Kind {
    Open,
    Close,
    Reparse,
    CancelParse,
    Change,
    Save,
    Delete,
    Move
  }
}
