/*
 * A singleton compiler family shown as MSVC. fromExecutable returns it only for executables named
 * cl or cl.exe, in any letter case.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import org.jetbrains.annotations.NotNull;

public final class MSVCCompilerKind extends OCCompilerKind {
  public static final MSVCCompilerKind INSTANCE = new MSVCCompilerKind();

  private MSVCCompilerKind() {
  }

  @Override
  public @NotNull String getDisplayName() {
    return "MSVC";
  }
}
