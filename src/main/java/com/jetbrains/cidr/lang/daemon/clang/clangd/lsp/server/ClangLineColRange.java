package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.intellij.openapi.editor.Document;

import org.jetbrains.annotations.NotNull;

/**
 * A range of a document between two (line, column) positions, as clangd gives them; lines and columns count from 0.
 */
public final class ClangLineColRange {
  private final @NotNull LineCol myStart;
  private final @NotNull LineCol myEnd;

  public ClangLineColRange(@NotNull LineCol start, @NotNull LineCol end) {
    myStart = start;
    myEnd = end;
  }

  public @NotNull LineCol getStart() {
    return myStart;
  }

  public @NotNull LineCol getEnd() {
    return myEnd;
  }

  public static final class LineCol {
    private final int myLine;
    private final int myColumn;

    public LineCol(int line, int column) {
      myLine = line;
      myColumn = column;
    }

    public int getLine() {
      return myLine;
    }

    public int getColumn() {
      return myColumn;
    }

    /**
     * @return the offset of this position in the document; a line past the end stands for the document's end.
     */
    public int getOffset(@NotNull Document document) {
      // Any line at or past the line count maps to the text's end.
      if (myLine >= document.getLineCount()) {
        return document.getTextLength();
      }
      return Math.min(document.getLineStartOffset(myLine) + myColumn, document.getLineEndOffset(myLine));
    }
  }
}
