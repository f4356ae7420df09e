package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import java.io.File;
import java.util.List;

import org.eclipse.lsp4j.Range;
import org.jetbrains.annotations.Nullable;

/**
 * A part of a hinted type: its text, where the type it names is declared (if known) and its template arguments.
 */
public final class ClionInlayHintFragment {
  private @Nullable String text;
  /**
   * Kept as a path string. Each getFile call builds a new File from it.
   */
  private @Nullable String file;
  private @Nullable Range range;
  /**
   * Template arguments are fragments themselves, so a type like map<int, vector<int>> nests to any
   * depth.
   */
  private @Nullable List<ClionInlayHintFragment> templateArgs;

  public @Nullable String getText() {
    return text;
  }

  public @Nullable File getFile() {
    return file != null ? new File(file) : null;
  }

  public @Nullable Range getRange() {
    return range;
  }

  public @Nullable List<ClionInlayHintFragment> getTemplateArgs() {
    return templateArgs;
  }
}
