package com.jetbrains.cidr.lang.daemon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The warnings one suppression turns off: those of one name reported by one tool (clang's {@code -Wunused-variable}...).
 */
public final class OCSuppressionGroup {
  private final @NotNull @NonNls String myTool;
  private final @NotNull @NonNls String myName;

  public OCSuppressionGroup(@NotNull @NonNls String tool, @NotNull @NonNls String name) {
    myTool = tool;
    myName = name;
  }

  /**
   * The warning's name alone, without the tool.
   */
  public @NotNull String getName() {
    return myName;
  }
}
