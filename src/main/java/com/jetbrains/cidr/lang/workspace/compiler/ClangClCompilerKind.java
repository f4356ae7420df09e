/*
 * A singleton compiler family shown as clang-cl. fromExecutable returns it for file names starting
 * with clang-cl.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import org.jetbrains.annotations.NotNull;

public final class ClangClCompilerKind extends OCCompilerKind {
  public static final ClangClCompilerKind INSTANCE = new ClangClCompilerKind();

  private ClangClCompilerKind() {
  }

  @Override
  public @NotNull String getDisplayName() {
    return "clang-cl";
  }
}
