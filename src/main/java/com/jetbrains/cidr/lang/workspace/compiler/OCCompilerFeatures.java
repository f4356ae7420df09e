package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageStandard;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;

import org.jetbrains.annotations.NotNull;

/**
 * Keys of what a compiler is known to have or do beyond its switches.
 */
public final class OCCompilerFeatures {
  public static final Type<OCLanguageStandard> LANGUAGE_STANDARD = new Type<>("LANGUAGE_STANDARD");
  public static final Type<CUDAToolkitInfo> CUDA_TOOLKIT = new Type<>("CUDA_TOOLKIT");

  private OCCompilerFeatures() {
  }

  public static class Type<T> {
    private final @NotNull String myName;

    public Type(@NotNull String name) {
      myName = name;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  public static final class Feature {
    public static final Type<Boolean> DATA_PLACEMENT_OPERATOR = new Type<>("DATA_PLACEMENT_OPERATOR");
  }

  /** Keys of the sizes of types (short values). */
  public static final class TypeSize {
  }

  /** Keys of the compiler's diagnostics, each with its level. */
  public static final class Diagnostic {
  }

  public enum DiagnosticLevel {
    IGNORED, WARNING, ERROR
  }

  public static final class HostCompilerFlags {
    public static final Type<CidrCompilerSwitches> HOST_COMPILER_FLAGS = new Type<>("HOST_COMPILER_FLAGS");
  }

  public static final class HostCompilerKind {
    public static final Type<OCCompilerKind> HOST_COMPILER_KIND = new Type<>("HOST_COMPILER_KIND");
  }
}
