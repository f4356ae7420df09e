package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import org.eclipse.lsp4j.*;

import java.util.List;

/**
 * An inlay hint: its kind (type, parameter), label and where it goes; a type hint's type in the vendor's parts.
 */
public class ClangdInlayHint {
  private String kind;
  private String label;
  private Position position;
  private Range range;
  /**
   * No constructor sets this, so it stays null unless filled by reflection. Callers must check it,
   * for type hints too.
   */
  private ClionInlayHintInfo typeInfo;

  public ClangdInlayHint() {
  }

  public ClangdInlayHint(String kind, String label, Position position, Range range) {
    this.kind = kind;
    this.label = label;
    this.position = position;
    this.range = range;
  }

  public String getKind() {
    return kind;
  }

  public String getLabel() {
    return label;
  }

  public Position getPosition() {
    return position;
  }

  public Range getRange() {
    return range;
  }

  public ClionInlayHintInfo getTypeInfo() {
    return typeInfo;
  }
}
