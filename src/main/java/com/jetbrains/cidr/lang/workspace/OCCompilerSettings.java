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
  private volatile @Nullable HeadersSearchRoots myHeadersSearchRoots;

  public OCCompilerSettings(@Nullable OCCompilerKind compilerKind,
                            @Nullable File compilerExecutable,
                            @Nullable File compilerWorkingDir,
                            @Nullable CidrCompilerSwitches compilerSwitches,
                            @NotNull List<HeadersSearchPath> headersSearchPaths,
                            @NotNull List<String> preprocessorDefines,
                            @NotNull Map<OCCompilerFeatures.Type<?>, ?> compilerFeatures,
                            @NotNull List<VirtualFile> implicitIncludes) {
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
}
