/*
 * Postfix template names paired with one bit each, None standing for no template with value 0 and
 * an empty name.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.completion;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The postfix templates the vendor's clangd expands, one bit each, by the template's name.
 */
public enum ClangPostfixTemplateFlags {
  None("", 0), If("if", 1), Not("not", 1 << 1), For("for", 1 << 2), While("while", 1 << 3), Return("return", 1 << 4),
  Switch("switch", 1 << 5);

  private final @NonNls @NotNull String myName;
  private final long myValue;

  /**
   * The values are stored as longs, although the highest one, 1 << 5, would fit an int.
   */
  ClangPostfixTemplateFlags(@NonNls @NotNull String name, long value) {
    myName = name;
    myValue = value;
  }

  public @NonNls @NotNull String getName() {
    return myName;
  }

  public long getValue() {
    return myValue;
  }

  /**
   * The match is case-sensitive and skips None, so "" and any unknown name both give None.
   */
  public static @NotNull ClangPostfixTemplateFlags fromString(@NotNull String name) {
    for (ClangPostfixTemplateFlags flag : values()) {
      if (flag != None && flag.myName.equals(name)) return flag;
    }
    return None;
  }
}
