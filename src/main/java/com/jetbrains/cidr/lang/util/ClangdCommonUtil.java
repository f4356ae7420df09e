package com.jetbrains.cidr.lang.util;

import com.intellij.openapi.util.Key;

import java.util.List;

/**
 * Holds only shared keys and is never made.
 */
public final class ClangdCommonUtil {
  /** The warnings (names without {@code -W}) turned off for the project; the user's flags don't turn them back on. */
  public static final Key<List<String>> DISABLED_WARNINGS = Key.create("CLANGD_DISABLED_WARNINGS");

  private ClangdCommonUtil() {
  }
}
