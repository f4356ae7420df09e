package com.jetbrains.cidr.lang.highlighting;

import org.eclipse.lsp4j.Range;

/**
 * Where the angle bracket matching the one asked about is, if clangd found one.
 */
public class ClangBracketMatchResult {
  /**
   * Nothing in this class assigns it; it stays null unless set from outside.
   */
  private Range range;

  public Range getRange() {
    return range;
  }
}
