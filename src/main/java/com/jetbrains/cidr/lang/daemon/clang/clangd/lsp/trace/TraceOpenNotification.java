/*
 * Records that one file was opened by a given request, keeping both as strings so getUrls and
 * toString need nothing beyond this object.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.OpenRequestId;

import org.jetbrains.annotations.NotNull;

public final class TraceOpenNotification extends TraceNotification {
  @NotNull public final String url;
  @NotNull public final String requestId;

  public TraceOpenNotification(@NotNull VirtualFile file, @NotNull OpenRequestId requestId) {
    // Converts the file to its URL and the request id to its string form, then delegates to the
    // string constructor.
    this(file.getUrl(), requestId.toString());
  }

  public TraceOpenNotification(@NotNull String url, @NotNull String requestId) {
    super(Kind.Open);
    this.url = url;
    this.requestId = requestId;
  }

  @Override
  @NotNull
  public String[] getUrls() {
    return new String[]{ this.url };
  }

  private TraceOpenNotification() {
    this("", "");
  }

  @Override
  public String toString() {
    return "Open[" + this.url + " by " + this.requestId + "]";
  }
}
