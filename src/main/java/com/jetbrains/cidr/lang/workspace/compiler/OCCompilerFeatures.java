package com.jetbrains.cidr.lang.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageStandard;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;

import org.jetbrains.annotations.NotNull;

/**
 * Keys of what a compiler is known to have or do beyond its switches.
 */
public final class OCCompilerFeatures {
  public static final LanguageStandard LANGUAGE_STANDARD = new LanguageStandard();
  public static final Type<CUDAToolkitInfo> CUDA_TOOLKIT = new Type<>("CUDA_TOOLKIT");

  private OCCompilerFeatures() {
  }

  /**
   * A typed key: T is the type of the value stored under it.
   */
  public static class Type<T> {
    private final @NotNull String myName;

    public Type(@NotNull String name) {
      myName = name;
    }

    @Override
    public boolean equals(Object o) {
      // Classes must match exactly, so a Feature and a plain Type with the same name differ.
      return o != null && o.getClass() == getClass() && myName.equals(((Type<?>)o).myName);
    }

    @Override
    public int hashCode() {
      // Uses only the name, consistent with equals.
      return myName.hashCode();
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  /** The key of the language standard, the one of its class (saved as a singleton). */
  public static final class LanguageStandard extends Type<OCLanguageStandard> {
    /**
     * Private, so LANGUAGE_STANDARD is the only instance.
     */
    private LanguageStandard() {
      super("LANGUAGE_STANDARD");
    }
  }

  /** Keys of what a compiler supports (boolean values), found by name as an enum's constants are. */
  public static final class Feature extends Type<Boolean> {
    /**
     * Must be declared before the constants: the constructor puts each one here, and it would
     * still be null otherwise.
     */
    private static final java.util.Map<String, Feature> ourByName = new java.util.LinkedHashMap<>();
    public static final Feature DATA_PLACEMENT_OPERATOR = new Feature("DATA_PLACEMENT_OPERATOR");

    private Feature(@NotNull String name) {
      super(name);
      ourByName.put(name, this);
    }

    /**
     * Unknown names throw, as Enum.valueOf does.
     */
    public static @NotNull Feature valueOf(@NotNull String name) {
      Feature feature = ourByName.get(name);
      if (feature == null) throw new IllegalArgumentException("No feature " + name);
      return feature;
    }
  }

  /** Keys of the sizes of types (short values), found by name as an enum's constants are; none is known yet. */
  public static final class TypeSize extends Type<Short> {
    private TypeSize(@NotNull String name) {
      super(name);
    }

    /**
     * Always throws, since no type size exists.
     */
    public static @NotNull TypeSize valueOf(@NotNull String name) {
      throw new IllegalArgumentException("No type size " + name);
    }
  }

  /** Keys of the compiler's diagnostics, each with its level. */
  public static final class Diagnostic {
  }

  public enum DiagnosticLevel {
    IGNORED, WARNING, ERROR
  }

  public static final class HostCompilerFlags {
    /**
     * Values are the host compiler's switches.
     */
    public static final Type<CidrCompilerSwitches> HOST_COMPILER_FLAGS = new Type<>("HOST_COMPILER_FLAGS");
  }

  public static final class HostCompilerKind {
    /**
     * Values are the host compiler's kind.
     */
    public static final Type<OCCompilerKind> HOST_COMPILER_KIND = new Type<>("HOST_COMPILER_KIND");
  }
}
