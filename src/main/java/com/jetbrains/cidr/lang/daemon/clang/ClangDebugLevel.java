package com.jetbrains.cidr.lang.daemon.clang;

import com.intellij.openapi.util.registry.Registry;

/**
 * How much the clangd integration logs: registry {@code clion.clang.clangd.debug.level} = 0 (nothing) … 3 (traces); 1 by default.
 */
public final class ClangDebugLevel {
  private ClangDebugLevel() {
  }

  private static int level() {
    // Read on every call, so a registry change takes effect at once. Values above 3 act as 3, and
    // below 1 everything is off.
    return Registry.intValue("clion.clang.clangd.debug.level", 1);
  }

  /**
   * True at the default level of 1.
   */
  public static boolean isWarnOrMore() {
    return level() >= 1;
  }

  public static boolean isInfoOrMore() {
    return level() >= 2;
  }

  public static boolean isTraceOrMore() {
    return level() >= 3;
  }
}
