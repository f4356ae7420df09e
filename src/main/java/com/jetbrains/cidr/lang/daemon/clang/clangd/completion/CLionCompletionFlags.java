/*
 * Bit masks for the vendor's completion-item flags, packed into one int, with a test method for
 * each mask. For example, flags = CLASS | STATIC = 4 | 16 = 20 makes isClass and isStatic true and
 * isMacro false, since 256 & 20 is 0.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

/**
 * The vendor's flags of a completion item, one bit each.
 */
public final class CLionCompletionFlags {
  /**
   * The sixteen masks run from 1 << 0 up to 1 << 15 (32768), so every one of them fits in an int
   * without touching the sign bit.
   */
  public static final int DIRECTIVE = 1;
  public static final int FRAMEWORK = 1 << 1;
  public static final int CLASS = 1 << 2;
  public static final int UNION = 1 << 3;
  public static final int STATIC = 1 << 4;
  public static final int CONSTANT = 1 << 5;
  public static final int VIRTUAL_METHOD = 1 << 6;
  public static final int LOCAL = 1 << 7;
  public static final int MACRO = 1 << 8;
  /**
   * This mask and NOT_ACCESSIBLE are the two that CLionCompletionList reads to decide whether any
   * item is usable where completion happened.
   */
  public static final int NOT_AVAILABLE = 1 << 9;
  public static final int NOT_ACCESSIBLE = 1 << 10;
  public static final int SNIPPET_FUNCTION = 1 << 11;
  public static final int OVERRIDE_CALL = 1 << 12;
  public static final int DEPRECATED = 1 << 13;
  public static final int PRIVATE = 1 << 14;
  public static final int PROTECTED = 1 << 15;

  /**
   * Only static members are used, so no instance is ever needed.
   */
  private CLionCompletionFlags() {
  }

  public static boolean isDirective(int flags) { return (flags & DIRECTIVE) != 0; }

  public static boolean isFramework(int flags) { return (flags & FRAMEWORK) != 0; }

  public static boolean isClass(int flags) { return (flags & CLASS) != 0; }

  public static boolean isUnion(int flags) { return (flags & UNION) != 0; }

  public static boolean isStatic(int flags) { return (flags & STATIC) != 0; }

  public static boolean isConstant(int flags) { return (flags & CONSTANT) != 0; }

  public static boolean isVirtualMethod(int flags) { return (flags & VIRTUAL_METHOD) != 0; }

  public static boolean isLocal(int flags) { return (flags & LOCAL) != 0; }

  public static boolean isMacro(int flags) { return (flags & MACRO) != 0; }

  public static boolean isNotAvailable(int flags) { return (flags & NOT_AVAILABLE) != 0; }

  public static boolean isNotAccessible(int flags) { return (flags & NOT_ACCESSIBLE) != 0; }

  public static boolean isSnippetFunction(int flags) { return (flags & SNIPPET_FUNCTION) != 0; }

  public static boolean isOverrideCall(int flags) { return (flags & OVERRIDE_CALL) != 0; }

  public static boolean isDeprecated(int flags) { return (flags & DEPRECATED) != 0; }

  public static boolean isPrivate(int flags) { return (flags & PRIVATE) != 0; }

  public static boolean isProtected(int flags) { return (flags & PROTECTED) != 0; }
}
