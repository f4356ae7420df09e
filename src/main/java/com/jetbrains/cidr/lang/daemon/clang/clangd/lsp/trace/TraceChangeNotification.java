/*
 * Trace event capturing one document edit taken from a DocumentEvent: the file's URL, the edit's
 * start offset, how many old characters it replaced, and the new text.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class TraceChangeNotification extends TraceNotification {
  @NotNull
  public final String url;
  public final int    offset;
  public final int    length;
  @NotNull
  public final String replacement;

  /**
   * Example: replacing "ab" at offset 10 with "xyz" gives offset 10, length 2 and replacement
   * "xyz"; a pure insertion has length 0.
   */
  public TraceChangeNotification(@NotNull VirtualFile file, @NotNull DocumentEvent event) {
    super(Kind.Change);
    url = file.getUrl();
    offset = event.getOffset();
    length = event.getOldLength();
    replacement = event.getNewFragment().toString();
  }

  @Override
  @NotNull
  public String[] getUrls() {
    return new String[]{url};
  }

  @Override
  public String toString() {
    return "Change[" + url + ", " + offset + ", " + length + ", " + replacement + "]";
  }
}
