package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * How the Clazy inspection has Clazy run on a file: its configuration is the list of Clazy checks.
 */
public class ClazyAnnotatorExecutionConfig extends ClangTidyAnnotatorExecutionConfig {
  public ClazyAnnotatorExecutionConfig(@NotNull String clazyChecks) {
    // Clazy gets no check options, and the IDE's clion-* checks are always off.
    super(clazyChecks, List.of(), true);
  }

  @Override
  public @NotNull String getConfig(@NotNull Project project) {
    // The raw Clazy check list is returned, not the JSON configuration clang-tidy takes.
    return myChecks;
  }
}
