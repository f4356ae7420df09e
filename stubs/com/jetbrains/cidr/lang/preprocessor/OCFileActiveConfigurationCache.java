// Stand-in for the C++ front end's OCFileActiveConfigurationCache: the resolve configuration a file is read in: the one the
// workspace model preselects or finds suitable among the file's configurations.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OCFileActiveConfigurationCache {
  private OCFileActiveConfigurationCache() {
  }

  public static @Nullable OCResolveConfiguration getActiveConfiguration(@NotNull VirtualFile file, @NotNull Project project) {
    return OCResolveConfigurations.findPreselectedOrSuitableConfiguration(project, OCWorkspace.getInstance(project).getConfigurationsForFile(file)).first;
  }
}
