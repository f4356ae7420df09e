/*
 * Holds a file's compile command parameters, its predefined macro text (which may be null) and a
 * trust level, all fixed at construction. Two commands are equal only when all three parts are
 * equal, and hashCode uses the same three.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionCompileCommandParams;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file's compile command for clangd, the macros the IDE predefines for it and how far the command can be trusted.
 */
public final class ClangdCompilationCommand {
  private final @NotNull ClionCompileCommandParams myParams;
  private final @Nullable String myMacroDefinitions;
  private final @NotNull Trustworthiness myTrustworthiness;

  public ClangdCompilationCommand(@NotNull ClionCompileCommandParams params, @Nullable String macroDefinitions,
                                  @NotNull Trustworthiness trustworthiness) {
    myParams = params;
    myMacroDefinitions = macroDefinitions;
    myTrustworthiness = trustworthiness;
  }

  public @NotNull ClionCompileCommandParams getParams() {
    return myParams;
  }

  public @Nullable String getMacroDefinitions() {
    return myMacroDefinitions;
  }

  public @NotNull Trustworthiness getTrustworthiness() {
    return myTrustworthiness;
  }

  @Override
  public boolean equals(Object o) {
    // Two null macro texts count as equal; a null text and a non-null text differ.
    return o instanceof ClangdCompilationCommand other && myParams.equals(other.myParams) &&
           Objects.equals(myMacroDefinitions, other.myMacroDefinitions) && myTrustworthiness.equals(other.myTrustworthiness);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myParams, myMacroDefinitions, myTrustworthiness);
  }

  @Override
  public String toString() {
    // Prints the parameters only, so commands that differ just in macros or trust level print the
    // same.
    return myParams.toString();
  }
}
