package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OCResolveConfigurations {
  private OCResolveConfigurations() {
  }

  /**
   * The configuration selected for the project if it is among the given ones, else the first of them; second tells whether it
   * was the selected one.
   */
  public static @NotNull Pair<@Nullable OCResolveConfiguration, Boolean> findPreselectedOrSuitableConfiguration(
    @NotNull Project project, @NotNull List<OCResolveConfiguration> configurations) {
    OCResolveConfiguration selected = OCWorkspace.getInstance(project).getSelectedConfiguration();
    // The selection is kept only if it is among the given configurations.
    if (selected != null && configurations.contains(selected)) {
      return Pair.create(selected, true);
    }
    // With no configurations, the pair is (null, false).
    return Pair.create(configurations.isEmpty() ? null : configurations.get(0), false);
  }
}
