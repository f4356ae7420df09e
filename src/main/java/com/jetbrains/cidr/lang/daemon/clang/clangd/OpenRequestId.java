package com.jetbrains.cidr.lang.daemon.clang.clangd;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Who asked for a document to be open at clangd (an editor); a document stays open while any asker holds it.
 */
public interface OpenRequestId {
  /**
   * Ids that are equal count as the same asker, so each implementation defines equals to match.
   */
  @NonNls @NotNull String getId();
}
