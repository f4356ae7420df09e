/*
 * Holds a built configuration as two insertion-ordered maps keyed by source path, one for the
 * language kind and one for the compiler settings, which addSource fills together. Lookups by file
 * go through VirtualFile.getPath(), so keys must be paths in that form. The nested ModifiableModel
 * collects settings models by default, by language and by source file. Its build turns each source
 * into a path entry, passing the kind's language model and the default model to the source model's
 * build.
 */
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.OCLanguageKind;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A set of sources built together, each with the language kind and compiler settings it is compiled with.
 */
public final class OCResolveConfiguration extends UserDataHolderBase {
  private final @NotNull Project myProject;
  private final @NotNull String myName;
  /**
   * Kept in step with mySettings: each addSource puts the same key into both, so the two key sets
   * are equal and iterate in the same order.
   */
  private final @NotNull Map<String, OCLanguageKind> myKinds = new LinkedHashMap<>();
  private final @NotNull Map<String, OCCompilerSettings> mySettings = new LinkedHashMap<>();

  public OCResolveConfiguration(@NotNull Project project, @NotNull String name) {
    myProject = project;
    myName = name;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** Adds a source, by path, compiled as the given kind with the given settings. */
  public void addSource(@NotNull String path, @NotNull OCLanguageKind kind, @NotNull OCCompilerSettings settings) {
    // Adding a path again replaces both values but keeps the path's first position in iteration
    // order.
    myKinds.put(path, kind);
    mySettings.put(path, settings);
  }

  public @NotNull Collection<String> getSourcePaths() {
    // A live view of the keys, in the order sources were first added.
    return mySettings.keySet();
  }

  public @Nullable OCLanguageKind getDeclaredLanguageKind(@NotNull VirtualFile file) {
    return myKinds.get(file.getPath());
  }

  /** The settings of the source, else those of the first source of that kind, else those of the first source. */
  public @NotNull OCCompilerSettings getCompilerSettings(@NotNull OCLanguageKind kind, @Nullable VirtualFile file) {
    // A null file, or one that is not a source here, falls back to the kind's settings; e.g. a
    // header asked for as C++ gets the settings of the first C++ source added.
    OCCompilerSettings settings = file != null ? mySettings.get(file.getPath()) : null;
    return settings != null ? settings : getCompilerSettings(kind);
  }

  public @NotNull OCCompilerSettings getCompilerSettings(@NotNull OCLanguageKind kind) {
    // Kinds are compared by identity, and the first match in insertion order wins.
    for (Map.Entry<String, OCLanguageKind> entry : myKinds.entrySet()) {
      if (entry.getValue() == kind) return mySettings.get(entry.getKey());
    }
    // With no source of that kind, the first source's settings are used. At least one source is
    // needed, since with none next() throws NoSuchElementException.
    return mySettings.values().iterator().next();
  }

  public @NotNull Stream<OCCompilerSettings> getAllCompilerSettings() {
    return mySettings.values().stream();
  }

  @Override
  public String toString() {
    return myName;
  }

  /** A configuration being made: settings by default, by language and by source file. */
  public static final class ModifiableModel {
    private final @NotNull String myUniqueId;
    /**
     * The last layer that every source's settings are built on.
     */
    private final OCCompilerSettings.ModifiableModel myDefaultSettings = new OCCompilerSettings.ModifiableModel();
    private final Map<OCLanguageKind, OCCompilerSettings.ModifiableModel> myLanguageSettings = new LinkedHashMap<>();
    private final Map<VirtualFile, OCLanguageKind> mySourceKinds = new LinkedHashMap<>();
    private final Map<VirtualFile, OCCompilerSettings.ModifiableModel> mySourceSettings = new LinkedHashMap<>();

    ModifiableModel(@NotNull String uniqueId) {
      myUniqueId = uniqueId;
    }

    public @NotNull String getUniqueId() {
      return myUniqueId;
    }

    public @NotNull OCCompilerSettings.ModifiableModel getDefaultCompilerSettings() {
      return myDefaultSettings;
    }

    public @NotNull OCCompilerSettings.ModifiableModel getLanguageCompilerSettings(@NotNull OCLanguageKind kind) {
      // Creates and keeps an empty model the first time a kind is asked for, so later calls return
      // that same model.
      return myLanguageSettings.computeIfAbsent(kind, k -> new OCCompilerSettings.ModifiableModel());
    }

    /** The settings of a source added, or null for a file that isn't one. */
    public @Nullable OCCompilerSettings.ModifiableModel getSourceCompilerSettings(@NotNull VirtualFile file) {
      return mySourceSettings.get(file);
    }

    public @NotNull OCCompilerSettings.ModifiableModel addSource(@NotNull VirtualFile file, @NotNull OCLanguageKind kind) {
      mySourceKinds.put(file, kind);
      // A file added twice gets the new kind but keeps its existing settings model.
      return mySourceSettings.computeIfAbsent(file, f -> new OCCompilerSettings.ModifiableModel());
    }

    @NotNull OCResolveConfiguration build(@NotNull Project project) {
      // The unique id becomes the built configuration's name.
      OCResolveConfiguration configuration = new OCResolveConfiguration(project, myUniqueId);
      // mySourceSettings.get never yields null here, because addSource puts every file into both
      // maps. getLanguageCompilerSettings also creates an empty language model for a kind nobody
      // configured.
      mySourceKinds.forEach((file, kind) -> configuration.addSource(
        file.getPath(), kind, mySourceSettings.get(file).build(getLanguageCompilerSettings(kind), myDefaultSettings)));
      return configuration;
    }
  }
}
