/*
 * The base of the compiler families, each one a singleton subclass whose display name is also its
 * toString. fromExecutable maps the file name of an executable path to one of these singletons,
 * and values returns all five in a fixed order.
 */
package com.jetbrains.cidr.lang.workspace.compiler;

import org.jetbrains.annotations.NotNull;

/**
 * The family of a compiler, told from its executable's name.
 */
public abstract class OCCompilerKind {
  public abstract @NotNull String getDisplayName();

  public static @NotNull OCCompilerKind fromExecutable(@NotNull String executable) {
    String name = new java.io.File(executable).getName().toLowerCase();
    if (name.equals("cl") || name.equals("cl.exe")) return MSVCCompilerKind.INSTANCE;
    // This test runs before the clang test, so clang-cl.exe is not taken as plain Clang. The name
    // is lowercased first, so CL.EXE also matches the test above.
    if (name.startsWith("clang-cl")) return ClangClCompilerKind.INSTANCE;
    if (name.contains("clang")) return ClangCompilerKind.INSTANCE;
    if (name.contains("gcc") || name.contains("g++") || name.equals("cc") || name.equals("c++")) return GCCCompilerKind.INSTANCE;
    return UnknownCompilerKind.INSTANCE;
  }

  /** The compiler families known. */
  public static @NotNull OCCompilerKind @NotNull [] values() {
    return new OCCompilerKind[]{ClangCompilerKind.INSTANCE, GCCCompilerKind.INSTANCE, MSVCCompilerKind.INSTANCE, ClangClCompilerKind.INSTANCE,
      UnknownCompilerKind.INSTANCE};
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
