/*
 * Three bit masks for the snippet flags of a completion item, with a test for each; flags 5, for
 * instance, means INSERT_PLACEHOLDERS and DONT_INSERT_NAME are both set.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

/**
 * The vendor's flags of a snippet completion item, one bit each.
 */
public final class CLionCompletionSnippetFlags {
  public static final int INSERT_PLACEHOLDERS = 1;
  public static final int DONT_COMPLETE_NAME = 1 << 1;
  public static final int DONT_INSERT_NAME = 1 << 2;

  private CLionCompletionSnippetFlags() {
  }

  public static boolean needInsertPlaceholders(int flags) { return (flags & INSERT_PLACEHOLDERS) != 0; }

  public static boolean dontCompleteName(int flags) { return (flags & DONT_COMPLETE_NAME) != 0; }

  public static boolean dontInsertName(int flags) { return (flags & DONT_INSERT_NAME) != 0; }
}
