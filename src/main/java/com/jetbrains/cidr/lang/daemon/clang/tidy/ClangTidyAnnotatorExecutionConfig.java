package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.inspections.ClangTidyCheckOption;
import com.jetbrains.cidr.lang.inspections.ClangTidyInspection;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How an inspection has clang-tidy run on a file: its checks and options, and whether the IDE's own checks ({@code clion-*}) are off.
 */
public class ClangTidyAnnotatorExecutionConfig {
  /**
   * Protected so that a subclass can use the raw checks as its whole configuration.
   */
  protected final @NotNull String myChecks;
  private final @NotNull List<ClangTidyCheckOption> myCheckOptions;
  private final boolean myDisableCLionChecks;

  public ClangTidyAnnotatorExecutionConfig(@NotNull String checks, @NotNull List<ClangTidyCheckOption> checkOptions, boolean disableCLionChecks) {
    myChecks = checks;
    myCheckOptions = checkOptions;
    myDisableCLionChecks = disableCLionChecks;
  }

  /** @return the JSON configuration clang-tidy takes ({@code --config}) */
  public @NotNull String getConfig(@NotNull Project project) {
    return CommonClangTidyUtil.getClangTidyConfig(myChecks, myCheckOptions);
  }

  public boolean isDisableCLionClangTidyChecks(@NotNull Project project) {
    return myDisableCLionChecks;
  }

  public boolean isPreferClangTidyFilesOverIDESettings(@NotNull Project project) {
    // Read from the current profile on every call, not stored. False when the profile has no
    // clang-tidy inspection.
    ClangTidyInspection inspection = CommonClangTidyUtil.getClangTidyInspection(null, project);
    return inspection != null && inspection.isPreferClangTidyFilesOverIDESettings();
  }
}
