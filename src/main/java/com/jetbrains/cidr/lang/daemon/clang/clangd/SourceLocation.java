package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.openapi.editor.Document;

import org.jetbrains.annotations.NotNull;

/**
 * A place in a file clangd names: the file's URL and a zero-based line and column.
 */
public final class SourceLocation {
  public final @NotNull String url;
  public final @NotNull Position position;

  public SourceLocation(@NotNull String url, @NotNull Position position) {
    this.url = url;
    this.position = position;
  }

  @Override
  public String toString() {
    return url + ":" + position.line + ":" + position.column;
  }

  public static final class Position {
    private final int line;
    private final int column;

    public Position(int line, int column) {
      this.line = line;
      this.column = column;
    }

    public int getLine() {
      return line;
    }

    public int getColumn() {
      return column;
    }

    /** The offset in the document, cut to its line's end. */
    public int getOffset(@NotNull Document document) {
      // line must be below the document's line count.
      int start = document.getLineStartOffset(line);
      // The end is the next line's start, so the newline itself can be reached. On the last line
      // it is the text length.
      int end = line + 1 < document.getLineCount() ? document.getLineStartOffset(line + 1) : document.getTextLength();
      // The column is clamped. For example, a line starting at 10 with the next line at 15 and
      // column 9 gives min(19, 15) = 15.
      return Math.min(start + column, end);
    }
  }
}
