package com.jetbrains.cidr.lang.toolchains;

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

  public @NotNull List<String> getArgs() {
    return new ArrayList<>(myArgs);
  }

  public @NotNull CidrCompilerSwitches build() {
    return new CidrCompilerSwitches(myArgs);
  }
}
