package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import org.jetbrains.annotations.NotNull;

/**
 * Where clangd finds the prebuilt C++20 modules of the project; all empty when the project uses none.
 */
public final class Cpp20ModulesContext {
  /**
   * Empty strings rather than null mark the absence of modules, so the fields are never null.
   */
  public static final Cpp20ModulesContext EMPTY = new Cpp20ModulesContext("", "", "");

  public final @NotNull String modulesCachePath;
  public final @NotNull String moduleMapPath;
  public final @NotNull String cpp20ModuleMapPath;

  public Cpp20ModulesContext(@NotNull String modulesCachePath, @NotNull String moduleMapPath, @NotNull String cpp20ModuleMapPath) {
    this.modulesCachePath = modulesCachePath;
    this.moduleMapPath = moduleMapPath;
    this.cpp20ModuleMapPath = cpp20ModuleMapPath;
  }
}
