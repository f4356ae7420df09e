/*
 * Base for inspections that are each tied to one clang-tidy check named by getCheckName.
 * filterRelevant keeps diagnostics of exactly that name. In a batch run, getBatchExecutionConfig
 * gathers every such inspection of the run into one check list and one option list, so a single
 * clang-tidy run can serve them all.
 */
package com.jetbrains.cidr.lang.inspections;

import com.intellij.codeInspection.GlobalInspectionContext;
import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.ex.GlobalInspectionContextBase;
import com.intellij.codeInspection.ex.Tools;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyAnnotatorExecutionConfig;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inspection for one of the IDE's own clang-tidy checks ({@code clion-*}), which the vendor's clangd runs.
 */
public abstract class OurClangTidyInspection extends ClangTidyInspectionBase {
  public abstract String getCheckName();

  /**
   * No options by default; a subclass adds its own, and the batch config collects them.
   */
  public @NotNull List<ClangTidyCheckOption> getClangTidyCheckOptions() {
    return List.of();
  }

  @Override
  public @NotNull List<ClangTidyDiagnostic> filterRelevant(@NotNull List<ClangTidyDiagnostic> diagnostics) {
    // The match is exact, so a check named "clion-foo" does not take a diagnostic named
    // "clion-foo-bar".
    return diagnostics.stream().filter(diagnostic -> diagnostic.getDiagnosticName().equals(getCheckName())).toList();
  }

  /** One run for all the own checks of the batch run: {@code -*} and each check, with their options. */
  @Override
  public @Nullable ClangTidyAnnotatorExecutionConfig getBatchExecutionConfig(@NotNull VirtualFile file,
                                                                           @NotNull GlobalInspectionContext context) {
    // The list starts with "-*" so clang-tidy's default checks are off and only the checks added
    // after it run.
    List<String> checks = new ArrayList<>(List.of("-*"));
    List<ClangTidyCheckOption> options = new ArrayList<>();
    // Only a GlobalInspectionContextBase exposes the run's tools; each tool that is an
    // OurClangTidyInspection adds its check and options, so two such tools with checks a and b
    // give "-*,a,b".
    if (context instanceof GlobalInspectionContextBase baseContext) {
      for (Tools tools : baseContext.getTools().values()) {
        InspectionProfileEntry tool = tools.getTool().getTool();
        if (tool instanceof OurClangTidyInspection inspection) {
          checks.add(inspection.getCheckName());
          options.addAll(inspection.getClangTidyCheckOptions());
        }
      }
    }
    else {
      // Without that context, only this inspection's own check and options go into the run.
      checks.add(getCheckName());
      options.addAll(getClangTidyCheckOptions());
    }
    return new ClangTidyAnnotatorExecutionConfig(StringUtil.join(checks, ","), options, false);
  }
}
