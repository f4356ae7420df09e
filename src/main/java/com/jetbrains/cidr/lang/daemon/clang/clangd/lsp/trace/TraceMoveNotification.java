/*
 * Records a file move as a Move trace event; getUrls reports both addresses so either side of the
 * move can be matched.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import org.jetbrains.annotations.NotNull;

public final class TraceMoveNotification extends TraceNotification {
  @NotNull public final String oldUrl;
  @NotNull public final String newUrl;

  public TraceMoveNotification(@NotNull String oldUrl, @NotNull String newUrl) {
    super(Kind.Move);
    this.oldUrl = oldUrl;
    this.newUrl = newUrl;
  }

  @Override
  @NotNull
  public String[] getUrls() {
    // Order matters: index 0 is the source URL, index 1 the destination.
    return new String[]{ this.oldUrl, this.newUrl };
  }

  @Override
  public String toString() {
    return "Moved[" + this.oldUrl + " -> " + this.newUrl + "]";
  }
}
