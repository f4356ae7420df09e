/*
 * Gathers compiler arguments in order through chained add calls, then turns them into
 * CidrCompilerSwitches with build. getArgs hands out a copy, so changing it leaves the builder
 * alone.
 */
package com.jetbrains.cidr.lang.toolchains;

import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the arguments of a compiler command line.
 */
public class CidrSwitchBuilder {
  private final @NotNull List<String> myArgs = new ArrayList<>();

  public @NotNull CidrSwitchBuilder addSingleRaw(@NotNull String arg) {
    myArgs.add(arg);
    return this;
  }

  public @NotNull CidrSwitchBuilder addAllRaw(@NotNull List<String> args) {
    myArgs.addAll(args);
    return this;
  }

  public @NotNull CidrSwitchBuilder addAll(@NotNull CidrCompilerSwitches switches) {
    return addAllRaw(switches.getList(CidrCompilerSwitches.Format.RAW));
  }

  /** The arguments of a command line written in the format. */
  public static @NotNull List<String> parseArgs(@NotNull String text, @NotNull CidrCompilerSwitches.Format format) {
    // RAW keeps the whole text as one argument, so "-O2 -g" stays a single entry; other formats
    // are split by ClangUtils.
    return format == CidrCompilerSwitches.Format.RAW ? List.of(text) : ClangUtils.splitCommandLine(text);
  }

  public @NotNull List<String> getArgs() {
    return new ArrayList<>(myArgs);
  }

  public @NotNull CidrCompilerSwitches build() {
    // The switches copy the list, so later adds don't reach an earlier build.
    return new CidrCompilerSwitches(myArgs);
  }
}
