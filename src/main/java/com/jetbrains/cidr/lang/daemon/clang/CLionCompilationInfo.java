/*
 * Bundles what is needed to build one file's compile command (the project, resolve configuration,
 * compiler kind, settings, executable and working directory, root file, header search paths and
 * language kind) into one immutable value. Package code builds it with a single constructor call
 * and then only reads it back through the getters. No getter computes anything, and every field is
 * final, non-null and set once. The boolean flag travels along with the rest and is reported by
 * isGuessed.
 */
package com.jetbrains.cidr.lang.daemon.clang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind;
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a compile command for a file is made of: its configuration, compiler and settings, root file and language.
 */
final class CLionCompilationInfo {
  private final @NotNull Project myProject;
  private final @NotNull OCResolveConfiguration myConfiguration;
  private final @NotNull OCCompilerSettings myCompilerSettings;
  private final @NotNull OCCompilerKind myCompilerKind;
  /**
   * The executable and the working directory are both File, so the compiler cannot catch them
   * being swapped at a call site.
   */
  private final @NotNull File myCompilerExecutable;
  private final @NotNull File myCompilerWorkingDir;
  private final @NotNull VirtualFile myRootVirtualFile;
  private final @NotNull List<HeadersSearchPath> myHeaderPaths;
  private final @NotNull OCLanguageKind myLanguageKind;
  private final boolean myGuessed;

  /**
   * Arguments are stored in the order given. Keep call sites in step with this order, since
   * neighbouring parameters share types: two File, and several non-null objects.
   */
  CLionCompilationInfo(@NotNull Project project, @NotNull OCResolveConfiguration configuration, @NotNull OCCompilerSettings compilerSettings,
                       @NotNull OCCompilerKind compilerKind, @NotNull File compilerExecutable, @NotNull File compilerWorkingDir,
                       @NotNull VirtualFile rootVirtualFile, @NotNull List<HeadersSearchPath> headerPaths,
                       @NotNull OCLanguageKind languageKind, boolean guessed) {
    myProject = project;
    myConfiguration = configuration;
    myCompilerSettings = compilerSettings;
    myCompilerKind = compilerKind;
    myCompilerExecutable = compilerExecutable;
    myCompilerWorkingDir = compilerWorkingDir;
    myRootVirtualFile = rootVirtualFile;
    // The list is held as passed. Changes the caller makes to it later show through
    // getHeaderPaths.
    myHeaderPaths = headerPaths;
    myLanguageKind = languageKind;
    myGuessed = guessed;
  }

  @NotNull Project getProject() { return myProject; }

  @NotNull OCResolveConfiguration getConfiguration() { return myConfiguration; }

  @NotNull OCCompilerSettings getCompilerSettings() { return myCompilerSettings; }

  @NotNull OCCompilerKind getCompilerKind() { return myCompilerKind; }

  @NotNull File getCompilerExecutable() { return myCompilerExecutable; }

  @NotNull File getCompilerWorkingDir() { return myCompilerWorkingDir; }

  @NotNull VirtualFile getRootVirtualFile() { return myRootVirtualFile; }

  @NotNull List<HeadersSearchPath> getHeaderPaths() { return myHeaderPaths; }

  @NotNull OCLanguageKind getLanguageKind() { return myLanguageKind; }

  boolean isGuessed() { return myGuessed; }
}
