package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A file's compile command as the service sends it: the file, the file compiled to reach it (itself, or a source including a
 * header), the folder the compiler runs in, the compiler and its options, the output and whether the IDE's macros are predefined.
 */
public final class ClionCompileCommandParams {
  private final @NotNull String uri;
  private final @NotNull String entryUri;
  private final @NotNull String workingDir;
  /**
   * The list is stored as given, not copied, so changing it later changes equals, hashCode and
   * toString here.
   */
  private final @NotNull List<String> compilerOptions;
  private final @NotNull String output;
  private final boolean usePredefines;

  public ClionCompileCommandParams(@NotNull String uri, @NotNull String entryUri, @NotNull String workingDir,
                                   @NotNull List<String> compilerOptions, @NotNull String output, boolean usePredefines) {
    this.uri = uri;
    this.entryUri = entryUri;
    this.workingDir = workingDir;
    this.compilerOptions = compilerOptions;
    this.output = output;
    this.usePredefines = usePredefines;
  }

  public @NotNull String getUri() {
    return uri;
  }

  public @NotNull String getEntryUri() {
    return entryUri;
  }

  public @NotNull String getWorkingDir() {
    return workingDir;
  }

  public @NotNull List<String> getCompilerOptions() {
    return compilerOptions;
  }

  public @NotNull String getOutput() {
    return output;
  }

  public boolean isUsePredefines() {
    return usePredefines;
  }

  @Override
  public boolean equals(Object o) {
    // Compares all six fields, the options in order, so commands differing only in output or
    // usePredefines are unequal.
    return o instanceof ClionCompileCommandParams other && uri.equals(other.uri) && entryUri.equals(other.entryUri) &&
           workingDir.equals(other.workingDir) && compilerOptions.equals(other.compilerOptions) && output.equals(other.output) &&
           usePredefines == other.usePredefines;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields as equals, keeping the two consistent for use as map keys.
    return Objects.hash(uri, entryUri, workingDir, compilerOptions, output, usePredefines);
  }

  @Override
  public String toString() {
    // Leaves out the files, output and usePredefines, so unequal commands can print alike.
    // Example: "(/build) clang++ -c a.cpp".
    return "(" + workingDir + ") " + String.join(" ", compilerOptions);
  }
}
