package com.jetbrains.cidr.lang.daemon.clang.clangd.navigationLight;

import org.eclipse.lsp4j.Range;

/**
 * A symbol of a file as clangd's light index knows it: its name, kind and range.
 */
public class ClangLightSymbolInfoResponse {
  /**
   * Nothing in this class assigns the fields, so each getter may give null.
   */
  private String name;
  private String kind;
  private Range range;

  public String getName() {
    return name;
  }

  public String getKind() {
    return kind;
  }

  public Range getRange() {
    return range;
  }
}
