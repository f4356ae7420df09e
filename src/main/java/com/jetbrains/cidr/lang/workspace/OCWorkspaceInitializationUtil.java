package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class OCWorkspaceInitializationUtil {
  private OCWorkspaceInitializationUtil() {
  }

  /** Runs the action once the project's workspace has read its configurations: at once, since {@link OCWorkspace} reads them when made. */
  public static void runWhenOrIfOCWorkspaceIsLoaded(@NotNull Project project, @NotNull Disposable parentDisposable,
                                                    @NotNull Function0<Unit> action) {
    // Called only to make the workspace exist, which reads its configurations, before the action
    // runs.
    OCWorkspace.getInstance(project);
    action.invoke();
  }
}
