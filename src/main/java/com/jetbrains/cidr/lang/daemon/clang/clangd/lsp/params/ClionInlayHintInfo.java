package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The type a type hint shows, in parts.
 */
public final class ClionInlayHintInfo {
  /**
   * No constructor or setter fills this, so it is null unless set by reflection.
   */
  private @Nullable List<ClionInlayHintFragment> hintFragments;

  public @Nullable List<ClionInlayHintFragment> getHintFragments() {
    return hintFragments;
  }
}
