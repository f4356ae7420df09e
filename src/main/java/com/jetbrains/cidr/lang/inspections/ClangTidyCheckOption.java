package com.jetbrains.cidr.lang.inspections;

import org.jetbrains.annotations.NotNull;

/**
 * An option of a clang-tidy check ({@code key: value} in CheckOptions).
 */
public record ClangTidyCheckOption(@NotNull String optionName, @NotNull String optionValue) {
  /**
   * Returns the same as the record accessor optionName(); getOptionValue likewise matches
   * optionValue().
   */
  public @NotNull String getOptionName() {
    return optionName;
  }

  public @NotNull String getOptionValue() {
    return optionValue;
  }
}
