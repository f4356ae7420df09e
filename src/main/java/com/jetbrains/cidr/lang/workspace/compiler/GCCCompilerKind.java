/*
 * A singleton compiler family shown as GCC. fromExecutable picks it for gcc, g++, cc or c++ names
 * that no clang test matched first.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import org.jetbrains.annotations.NotNull;

public final class GCCCompilerKind extends OCCompilerKind {
  public static final GCCCompilerKind INSTANCE = new GCCCompilerKind();

  private GCCCompilerKind() {
  }

  @Override
  public @NotNull String getDisplayName() {
    return "GCC";
  }
}
