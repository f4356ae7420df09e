/*
 * Trace event recording that parsing of the document at one URL was cancelled; it reports that
 * single URL and prints as CancelParse[url].
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import org.jetbrains.annotations.NotNull;

public class TraceCancelParseNotification extends TraceNotification {
  @NotNull
  public final String url;

  public TraceCancelParseNotification(@NotNull String url) {
    super(Kind.CancelParse);
    this.url = url;
  }

  @Override
  @NotNull
  public String[] getUrls() {
    return new String[]{url};
  }

  @Override
  public String toString() {
    return "CancelParse[" + url + "]";
  }
}
