/*
 * Wraps a CidrSwitchBuilder and passes each clang switch to its addSingleRaw, with the prefix
 * joined to the path and no space between them. Every method returns this wrapper, so calls can be
 * chained, and switches go into the builder in call order.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;

import org.jetbrains.annotations.NotNull;

/**
 * Writes clang's spelling of search paths and forced includes into a switch builder.
 */
public final class ClangSwitchBuilder {
  private final @NotNull CidrSwitchBuilder myBuilder;

  public ClangSwitchBuilder(@NotNull CidrSwitchBuilder builder) {
    myBuilder = builder;
  }

  public @NotNull ClangSwitchBuilder withSwitch(@NotNull String aSwitch) {
    myBuilder.addSingleRaw(aSwitch);
    return this;
  }

  public @NotNull ClangSwitchBuilder withQuoteIncludePath(@NotNull String path) {
    myBuilder.addSingleRaw("-iquote" + path);
    return this;
  }

  public @NotNull ClangSwitchBuilder withHeaderSearchPath(@NotNull HeadersSearchPath path) {
    // System and builtin paths share the -isystem prefix, so a BUILTIN path /usr/include becomes
    // -isystem/usr/include.
    String prefix = switch (path.getKind()) {
      case USER -> "-I";
      case SYSTEM, BUILTIN -> "-isystem";
      case USER_FRAMEWORK -> "-F";
      case FRAMEWORK -> "-iframework";
    };
    myBuilder.addSingleRaw(prefix + path.getPath());
    return this;
  }

  public @NotNull ClangSwitchBuilder withForceInclude(@NotNull String path) {
    myBuilder.addSingleRaw("-include" + path);
    return this;
  }
}
