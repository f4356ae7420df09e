package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file's text as clangd is told it, and the line and column of its offsets.
 */
public class ClangFileFacade {
  private final @NotNull CharSequence myText;

  public ClangFileFacade(@NotNull CharSequence text) {
    myText = text;
  }

  public @NotNull CharSequence getText() {
    return myText;
  }

  /**
   * Null where the text gives no line and column for the offset.
   */
  public @Nullable LineColumn getLineColumn(int offset) {
    return StringUtil.offsetToLineColumn(myText, offset);
  }
}
