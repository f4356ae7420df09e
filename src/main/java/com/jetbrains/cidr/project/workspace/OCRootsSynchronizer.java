package com.jetbrains.cidr.project.workspace;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

/**
 * Keeps the project's module and roots in step with the workspaces loaded in it (the project service; the IDE's project model
 * decides the implementation).
 */
public abstract class OCRootsSynchronizer implements Disposable {
  protected final Project myProject;

  public OCRootsSynchronizer(@NotNull Project project) {
    myProject = project;
  }

  public static OCRootsSynchronizer getInstance(@NotNull Project project) {
    return project.getService(OCRootsSynchronizer.class);
  }

  /**
   * The flag says whether roots may be set by hand.
   */
  public abstract void applyRoots(boolean enableRootConfiguration);

  /** The module the roots go to, if it exists already (none is known here). */
  public @Nullable Module getModuleIfExists() {
    return null;
  }

  public abstract @NotNull Module getModuleOrCreateNew();

  /**
   * Walks the roots of the initialized workspaces into the builder: each content root with the source and excluded folders
   * inside it (each from the content root's state), then the library roots.
   */
  protected <S extends OCRootsBuilder.State> void registerRoots(@NotNull OCRootsBuilder<S> builder) {
    // Workspaces are walked in the order they were initialized.
    for (CidrWorkspace workspace : CidrWorkspace.getInitializedWorkspaces(myProject)) {
      for (File contentRoot : workspace.getContentRoots()) {
        S state = builder.createEmptyState();
        // Each content root starts from a fresh state marked explicit.
        state.setExplicitRoot(true);
        builder.addContentRoot(state, toUrl(contentRoot));
        for (File sourceRoot : workspace.getSourceRoots()) {
          // Not strict, so a source root equal to the content root counts as inside it; source
          // roots outside every content root are skipped.
          if (FileUtil.isAncestor(contentRoot, sourceRoot, false)) {
            //noinspection unchecked
            builder.addSourceFolder((S)state.copy(), toUrl(sourceRoot), workspace.getGeneratedRoots().contains(sourceRoot));
          }
        }
        // Excluded roots outside every content root are skipped.
        for (File excludedRoot : workspace.getExcludedRoots()) {
          if (FileUtil.isAncestor(contentRoot, excludedRoot, false)) {
            //noinspection unchecked
            builder.addSourceExcludedRoot((S)state.copy(), toUrl(excludedRoot));
          }
        }
      }
      for (File libraryRoot : workspace.getLibraryRoots()) {
        // Library roots take a fresh state, not a content root's, and are added only where that
        // state allows.
        S state = builder.createEmptyState();
        if (state.allowLibraryRoot()) {
          builder.addLibraryRoot(state, toUrl(libraryRoot));
        }
      }
    }
  }

  private static @NotNull String toUrl(@NotNull File file) {
    return "file://" + FileUtil.toSystemIndependentName(file.getAbsolutePath());
  }

  @Override
  public void dispose() {
  }
}
