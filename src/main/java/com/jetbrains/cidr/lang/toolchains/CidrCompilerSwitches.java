package com.jetbrains.cidr.lang.toolchains;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * The switches a compiler is run with, in their order.
 */
public final class CidrCompilerSwitches {
  /**
   * Shared instance with no switches. The constructor copies its list, so this one can't change.
   */
  public static final CidrCompilerSwitches EMPTY = new CidrCompilerSwitches(Collections.emptyList());

  public enum Format {
    RAW,
    /** As a bash command line: words split at blanks, quotes kept together. */
    BASH_SHELL
  }

  private final @NotNull List<String> mySwitches;

  public CidrCompilerSwitches(@NotNull List<String> switches) {
    // Copied into a list that can't be modified, so later changes to the caller's list don't reach
    // these switches. List.copyOf throws NullPointerException on a null element.
    mySwitches = List.copyOf(switches);
  }

  public @NotNull List<String> getList(@NotNull Format format) {
    // The list returned can't be modified.
    return mySwitches;
  }

  /** Keeps the switches for which the filter, given each switch and the one after it (or null), answers true. */
  public @NotNull CidrCompilerSwitches filterOptions(@NotNull BiFunction<String, String, Boolean> filter) {
    // The filter sees each switch with the one after it, e.g. ["-I", "inc"] gives ("-I", "inc"),
    // then ("inc", null). Dropping "-I" doesn't drop "inc"; the filter has to answer false for
    // that one too.
    List<String> kept = new ArrayList<>();
    for (int i = 0; i < mySwitches.size(); i++) {
      String next = i + 1 < mySwitches.size() ? mySwitches.get(i + 1) : null;
      if (filter.apply(mySwitches.get(i), next)) kept.add(mySwitches.get(i));
    }
    return new CidrCompilerSwitches(kept);
  }

  @Override
  public boolean equals(Object o) {
    // Equal when the same switches come in the same order.
    return o instanceof CidrCompilerSwitches other && mySwitches.equals(other.mySwitches);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySwitches);
  }

  @Override
  public String toString() {
    // Joined with single blanks and no quoting, so a switch that holds a blank reads as two words.
    return String.join(" ", mySwitches);
  }
}
