/*
 * A singleton compiler family shown as Unknown. fromExecutable falls back to it when no other name
 * test matches.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import org.jetbrains.annotations.NotNull;

public final class UnknownCompilerKind extends OCCompilerKind {
  public static final UnknownCompilerKind INSTANCE = new UnknownCompilerKind();

  private UnknownCompilerKind() {
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Unknown";
  }
}
