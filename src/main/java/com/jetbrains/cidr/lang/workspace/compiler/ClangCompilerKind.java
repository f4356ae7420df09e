/*
 * A singleton compiler family shown as Clang. fromExecutable picks it for names containing clang
 * that do not start with clang-cl.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import org.jetbrains.annotations.NotNull;

public final class ClangCompilerKind extends OCCompilerKind {
  public static final ClangCompilerKind INSTANCE = new ClangCompilerKind();

  private ClangCompilerKind() {
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Clang";
  }
}
