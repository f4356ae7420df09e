/*
 * Records that one file was saved; getUrls returns that single URL and toString prints it as
 * Save[url].
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import org.jetbrains.annotations.NotNull;

public final class TraceSaveNotification extends TraceNotification {
  @NotNull public final String url;

  public TraceSaveNotification(@NotNull String url) {
    super(Kind.Save);
    this.url = url;
  }

  @Override
  @NotNull
  public String[] getUrls() {
    return new String[]{ this.url };
  }

  @Override
  public String toString() {
    return "Save[" + this.url + "]";
  }
}
