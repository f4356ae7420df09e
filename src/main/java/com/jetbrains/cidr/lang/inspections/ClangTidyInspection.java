/*
 * Holds the user's clang-tidy check list and check options, and sets up batch runs of clang-tidy.
 * Diagnostics whose name starts with "clion-" are dropped by filterRelevant. Batch runs also
 * append "-clion-*" to the checks, so those checks are excluded from what clang-tidy is asked to
 * run.
 */
package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyAnnotatorExecutionConfig;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.tidy.CommonClangTidyUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's clang-tidy checks ("a,-b*,c") with their options; the IDE's own checks ({@code clion-*}) are left to their inspections.
 */
public class ClangTidyInspection extends ClangTidyInspectionBase {
  /**
   * Default check list used until setClangTidyChecks replaces it.
   */
  private String myClangTidyChecks = "clang-diagnostic-*,clang-analyzer-*";
  /**
   * Final list with no setter; callers change the options through the list that
   * getClangTidyCheckOptions returns.
   */
  private final List<ClangTidyCheckOption> myCheckOptions = new ArrayList<>();
  /**
   * Starts true, and no method in this class changes it.
   */
  private boolean myPreferClangTidyFilesOverIDESettings = true;

  public static @NotNull String getInspectionShortName() {
    return ClangTidyInspection.class.getSimpleName();
  }

  public @NotNull String getClangTidyChecks() {
    return myClangTidyChecks;
  }

  public void setClangTidyChecks(@NotNull String checks) {
    myClangTidyChecks = checks;
  }

  /**
   * Returns the live list rather than a copy, so additions by a caller become the inspection's
   * options.
   */
  public @NotNull List<ClangTidyCheckOption> getClangTidyCheckOptions() {
    return myCheckOptions;
  }

  public boolean isPreferClangTidyFilesOverIDESettings() {
    return myPreferClangTidyFilesOverIDESettings;
  }

  @Override
  public @NotNull List<ClangTidyDiagnostic> filterRelevant(@NotNull List<ClangTidyDiagnostic> diagnostics) {
    // Stream.toList returns an unmodifiable list. Example: "clion-misra-x" is dropped, while
    // "clang-diagnostic-unused" is kept.
    return diagnostics.stream().filter(diagnostic -> !diagnostic.getDiagnosticName().startsWith("clion-")).toList();
  }

  @Override
  public @Nullable ClangTidyAnnotatorExecutionConfig getBatchExecutionConfig(@NotNull VirtualFile file,
                                                                           @NotNull GlobalInspectionContext context) {
    // Adds "-clion-*" to the user's checks, so checks the IDE runs itself are excluded from batch
    // runs.
    String checks = CommonClangTidyUtil.concatClangTidyChecks(getClangTidyChecks(), "-clion-*");
    // Passes the same live options list that getClangTidyCheckOptions returns.
    return new ClangTidyAnnotatorExecutionConfig(checks, getClangTidyCheckOptions(), true);
  }
}
