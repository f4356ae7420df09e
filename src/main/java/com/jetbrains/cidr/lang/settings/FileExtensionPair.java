package com.jetbrains.cidr.lang.settings;

import org.jetbrains.annotations.NotNull;

/**
 * A source extension and the header extension that goes with it (cpp/h, cc/hh...).
 */
public final class FileExtensionPair {
  /**
   * Extensions without the dot, as in "cpp" and "h".
   */
  public final @NotNull String mySourceExt;
  public final @NotNull String myHeaderExt;

  public FileExtensionPair(@NotNull String sourceExt, @NotNull String headerExt) {
    mySourceExt = sourceExt;
    myHeaderExt = headerExt;
  }
}
