/*
 * Helpers for writing trace text: padding a writer with spaces and turning line breaks into inline
 * markers.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace;

import com.intellij.openapi.util.text.StringUtil;

import java.io.PrintWriter;

import org.jetbrains.annotations.NotNull;

public final class TraceUtils {
  @NotNull
  public static PrintWriter indent(@NotNull PrintWriter pw, int indent) {
    // Prints one space per step; a zero or negative indent prints nothing, and the same writer is
    // returned for chaining.
    while (indent-- > 0) {
      pw.print(" ");
    }

    return pw;
  }

  public static String escapeLineBreaks(CharSequence seq) {
    if (seq == null) {
      return null;
    } else {
      StringBuilder sb = new StringBuilder();
      // The input must not already hold the carriage-return marker, or it could not be told apart
      // after escaping; this is checked only when assertions are enabled.
      assert !StringUtil.contains(seq, "<cr/>");

      // Each character is handled separately, so "a\r\nb" becomes a<cr/><br/>b.
      for(int i = 0; i < seq.length(); ++i) {
        char cur = seq.charAt(i);
        if (cur == '\r') {
          sb.append("<cr/>");
        } else if (cur == '\n') {
          sb.append("<br/>");
        } else {
          sb.append(cur);
        }
      }

      return sb.toString();
    }
  }
}
