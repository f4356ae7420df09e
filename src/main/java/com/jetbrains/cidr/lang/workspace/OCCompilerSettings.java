/*
 * Holds one compiler's settings for a source, and a ModifiableModel that builds them in layers.
 * build puts the model first and its base models after, in argument order, and takes each field
 * from the first model that sets it. When no model sets a field, the result is an empty list, an
 * empty map or null switches. The compiler kind, executable and working folder come together from
 * the first model with a kind. Header search roots are derived from the search paths on first
 * request and then cached.
 */
package com.jetbrains.cidr.lang.workspace;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchRoots;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How one compiler is run for a source: the compiler, its folder, switches, header search paths, macros and known features.
 */
public final class OCCompilerSettings {
  private final @Nullable OCCompilerKind myCompilerKind;
  private final @Nullable File myCompilerExecutable;
  private final @Nullable File myCompilerWorkingDir;
  private final @Nullable CidrCompilerSwitches myCompilerSwitches;
  private final @NotNull List<HeadersSearchPath> myHeadersSearchPaths;
  private final @NotNull List<String> myPreprocessorDefines;
  private final @NotNull Map<OCCompilerFeatures.Type<?>, ?> myCompilerFeatures;
  private final @NotNull List<VirtualFile> myImplicitIncludes;
  /**
   * Null until getHeadersSearchRoots first builds it.
   */
  private volatile @Nullable HeadersSearchRoots myHeadersSearchRoots;

  public OCCompilerSettings(@Nullable OCCompilerKind compilerKind,
                            @Nullable File compilerExecutable,
                            @Nullable File compilerWorkingDir,
                            @Nullable CidrCompilerSwitches compilerSwitches,
                            @NotNull List<HeadersSearchPath> headersSearchPaths,
                            @NotNull List<String> preprocessorDefines,
                            @NotNull Map<OCCompilerFeatures.Type<?>, ?> compilerFeatures,
                            @NotNull List<VirtualFile> implicitIncludes) {
    // The lists and map are kept as given, not copied, so a caller's later changes to them show
    // through.
    myCompilerKind = compilerKind;
    myCompilerExecutable = compilerExecutable;
    myCompilerWorkingDir = compilerWorkingDir;
    myCompilerSwitches = compilerSwitches;
    myHeadersSearchPaths = headersSearchPaths;
    myPreprocessorDefines = preprocessorDefines;
    myCompilerFeatures = compilerFeatures;
    myImplicitIncludes = implicitIncludes;
  }

  public @Nullable OCCompilerKind getCompilerKind() {
    return myCompilerKind;
  }

  public @Nullable File getCompilerExecutable() {
    return myCompilerExecutable;
  }

  public @Nullable File getCompilerWorkingDir() {
    return myCompilerWorkingDir;
  }

  public @Nullable CidrCompilerSwitches getCompilerSwitches() {
    return myCompilerSwitches;
  }

  public @NotNull List<HeadersSearchPath> getHeadersSearchPaths() {
    return myHeadersSearchPaths;
  }

  /** The roots of the header search paths that are folders. */
  public @NotNull HeadersSearchRoots getHeadersSearchRoots() {
    // Reading the field once into a local means the value checked is the value returned. Two
    // threads racing here may each build roots, and each gets a non-null result.
    HeadersSearchRoots roots = myHeadersSearchRoots;
    if (roots == null) myHeadersSearchRoots = roots = new HeadersSearchRoots(null, myHeadersSearchPaths);
    return roots;
  }

  /** The macros as {@code #define NAME VALUE} lines. */
  public @NotNull List<String> getPreprocessorDefines() {
    return myPreprocessorDefines;
  }

  public @NotNull Map<OCCompilerFeatures.Type<?>, ?> getCompilerFeatures() {
    return myCompilerFeatures;
  }

  public @NotNull List<VirtualFile> getImplicitIncludes() {
    return myImplicitIncludes;
  }

  /** Settings being made: what is set here wins over the settings it is built on (a language's, a configuration's). */
  public static final class ModifiableModel {
    /**
     * Null means unset here, and build then takes the field from a base model.
     */
    private @Nullable OCCompilerKind myCompilerKind;
    private @Nullable File myCompilerExecutable;
    private @Nullable File myCompilerWorkingDir;
    private @Nullable CidrCompilerSwitches myCompilerSwitches;
    private @Nullable List<HeadersSearchPath> myHeadersSearchPaths;
    private @Nullable List<String> myPreprocessorDefines;
    private @Nullable Map<OCCompilerFeatures.Type<?>, ?> myCompilerFeatures;
    private @Nullable List<VirtualFile> myImplicitIncludes;

    /**
     * The three are set together and taken together: a null kind makes build pass over this model
     * for the executable and folder too.
     */
    public void setCompiler(@Nullable OCCompilerKind kind, @Nullable File executable, @Nullable File workingDir) {
      myCompilerKind = kind;
      myCompilerExecutable = executable;
      myCompilerWorkingDir = workingDir;
    }

    /**
     * Null hands the switches back to the base models.
     */
    public void setCompilerSwitches(@Nullable CidrCompilerSwitches switches) {
      myCompilerSwitches = switches;
    }

    /**
     * Once set, even to an empty list, the paths override every base.
     */
    public void setHeadersSearchPaths(@NotNull List<HeadersSearchPath> paths) {
      myHeadersSearchPaths = paths;
    }

    public void setPreprocessorDefines(@NotNull List<String> defines) {
      myPreprocessorDefines = defines;
    }

    public void setCompilerFeatures(@NotNull Map<OCCompilerFeatures.Type<?>, ?> features) {
      myCompilerFeatures = features;
    }

    public void setImplicitIncludes(@NotNull List<VirtualFile> includes) {
      myImplicitIncludes = includes;
    }

    /** The settings of this model, each unset one taken from the first of {@code bases} that sets it. */
    @NotNull OCCompilerSettings build(@NotNull ModifiableModel @NotNull ... bases) {
      List<ModifiableModel> models = new java.util.ArrayList<>(List.of(bases));
      models.add(0, this);
      // Say lang sets kind K without a folder and config sets a folder. Then build(lang, config)
      // yields K with lang's executable and a null folder, because these three fields are never
      // mixed across models.
      ModifiableModel compiler = first(models, m -> m.myCompilerKind);
      // Without any kind set, all three compiler fields are null.
      return new OCCompilerSettings(compiler == null ? null : compiler.myCompilerKind,
                                    compiler == null ? null : compiler.myCompilerExecutable,
                                    compiler == null ? null : compiler.myCompilerWorkingDir,
                                    value(models, m -> m.myCompilerSwitches, null),
                                    value(models, m -> m.myHeadersSearchPaths, List.of()),
                                    value(models, m -> m.myPreprocessorDefines, List.of()),
                                    value(models, m -> m.myCompilerFeatures, Map.of()),
                                    value(models, m -> m.myImplicitIncludes, List.of()));
    }

    private static @Nullable ModifiableModel first(List<ModifiableModel> models, java.util.function.Function<ModifiableModel, ?> field) {
      // The first model in order whose field is non-null, or null if none sets it.
      return models.stream().filter(m -> field.apply(m) != null).findFirst().orElse(null);
    }

    private static <T> T value(List<ModifiableModel> models, java.util.function.Function<ModifiableModel, T> field, T otherwise) {
      ModifiableModel model = first(models, field);
      // Take the winning model's value, else the fallback. For build(lang, config) where only
      // config sets switches and only lang sets defines, switches come from config and defines
      // from lang.
      return model == null ? otherwise : field.apply(model);
    }
  }
}
