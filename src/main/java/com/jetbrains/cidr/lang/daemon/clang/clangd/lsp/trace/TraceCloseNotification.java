/*
 * Trace event recording that a file was closed, with its URL and the string form of the
 * open-request id it was closed by; it reports that single URL.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.OpenRequestId;

import org.jetbrains.annotations.NotNull;

public final class TraceCloseNotification extends TraceNotification {
  @NotNull
  public final String url;
  @NotNull
  public final String requestId;

  /**
   * Converts the file and the id to strings and delegates, so an event built here matches one
   * built from strings.
   */
  public TraceCloseNotification(@NotNull VirtualFile file, @NotNull OpenRequestId requestId) {
    this(file.getUrl(), requestId.toString());
  }

  public TraceCloseNotification(@NotNull String url, @NotNull String requestId) {
    super(Kind.Close);
    this.url = url;
    this.requestId = requestId;
  }

  @Override
  @NotNull
  public String[] getUrls() {
    return new String[]{url};
  }

  @Override
  public String toString() {
    return "Close[" + url + " by " + requestId + "]";
  }
}
