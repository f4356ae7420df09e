package com.jetbrains.cidr;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The macros the IDE predefines for the code it analyses ({@code __CLION_IDE__...}) and their version number.
 */
public final class PredefinedVariables {
  /**
   * Static members only; not to be instantiated.
   */
  private PredefinedVariables() {
  }

  public static @NotNull List<String> getIDEVariables() {
    // An immutable list, so callers can't add to it.
    return List.of("CLION_IDE");
  }

  public static @NotNull String getVersionNumber() {
    return "1";
  }
}
