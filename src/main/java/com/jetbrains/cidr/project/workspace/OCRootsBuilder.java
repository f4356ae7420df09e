package com.jetbrains.cidr.project.workspace;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the roots a project's workspaces name into the IDE's project model. The synchronizer walks the roots with a state per
 * directory: a content root, the source folders and excluded folders inside it, the library roots outside.
 */
public interface OCRootsBuilder<S extends OCRootsBuilder.State> {
  @NotNull S createEmptyState();

  void addContentRoot(@NotNull S state, @NotNull String url);

  void addSourceFolder(@NotNull S state, @NotNull String url, boolean isGenerated);

  void addSourceExcludedRoot(@NotNull S state, @NotNull String url);

  void addLibraryRoot(@NotNull S state, @NotNull String url);

  void addLibraryExcludedRoot(@NotNull S state, @NotNull String url);

  /**
   * Each folder gets its own copy of a state, so changes made to it stay out of the content root's
   * state.
   */
  interface State {
    boolean isExplicitRoot();

    void setExplicitRoot(boolean value);

    void setAllowLibraryRootInContent(boolean value);

    boolean isInContentRoot();

    boolean isLibraryRoot();

    boolean allowLibraryRoot();

    @NotNull State copy();
  }

  interface Provider {
    ExtensionPointName<Provider> EP_NAME = ExtensionPointName.create("cidr.project.rootsBuilderProvider");

    @Nullable OCRootsBuilder<?> getRootsBuilder(@NotNull Project project);

    /**
     * The first provider, in extension order, that returns a builder wins; null if none does.
     */
    static @Nullable OCRootsBuilder<?> findRootsBuilder(@NotNull Project project) {
      for (Provider provider : EP_NAME.getExtensionList()) {
        OCRootsBuilder<?> builder = provider.getRootsBuilder(project);
        if (builder != null) return builder;
      }
      return null;
    }
  }
}
