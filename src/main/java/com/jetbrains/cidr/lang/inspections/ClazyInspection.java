/*
 * Reports Clazy's diagnostics from a clangd run. In a batch run the coordinator hands this
 * inspection its diagnostics, filterRelevant keeps those named for Clazy, and
 * getBatchExecutionConfig tells the run which Clazy check set to use.
 */
package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClazyAnnotatorExecutionConfig;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Clazy's checks of Qt code ({@code clazy-*}, reported as {@code -Wclazy-*}), run by clangd.
 */
public class ClazyInspection extends ClangTidyInspectionBase {
  /**
   * The check set that getBatchExecutionConfig passes to ClazyAnnotatorExecutionConfig; it starts
   * as "level1".
   */
  private String myClazyChecks = "level1";

  public static @NotNull String getInspectionShortName() {
    return ClazyInspection.class.getSimpleName();
  }

  public @NotNull String getClazyChecks() {
    return myClazyChecks;
  }

  @Override
  public @NotNull List<ClangTidyDiagnostic> filterRelevant(@NotNull List<ClangTidyDiagnostic> diagnostics) {
    // Both name forms pass, so "-Wclazy-foo" and "clazy-foo" are kept while "clang-analyzer-x" is
    // dropped.
    return diagnostics.stream()
      .filter(diagnostic -> diagnostic.getDiagnosticName().startsWith("-Wclazy") || diagnostic.getDiagnosticName().startsWith("clazy"))
      .toList();
  }

  @Override
  public @NotNull ClazyAnnotatorExecutionConfig getBatchExecutionConfig(@NotNull VirtualFile file, @NotNull GlobalInspectionContext context) {
    // File and context play no part, so every file of the run gets the same check set.
    return new ClazyAnnotatorExecutionConfig(getClazyChecks());
  }
}
