package com.jetbrains.cidr.lang.daemon.clang.clangd.settings;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's clangd settings: clangd on, its errors shown, navigation and parameter info through it; the indexer and
 * clang-tidy through clangd off; extra clang flags (comma-separated) empty.
 */
public class ClangdSettings {
  /** Where completion comes from: the IDE's own resolver, or clangd. */
  public enum CompletionType {
    Builtin, Clangd
  }

  private volatile boolean myClangdOn = true;
  private volatile boolean myClangdShowErrors = true;
  private volatile boolean myIndexerOn = false;
  private volatile boolean myClangTidyViaClangd = false;
  private volatile boolean myNavigationViaClangd = true;
  private volatile boolean myParameterInfoViaClangd = true;
  private volatile @NotNull String myClangFlags = "";
  private volatile boolean myIndexerUseModules = true;
  private volatile @NotNull CompletionType myCompletionType = CompletionType.Clangd;

  public static @Nullable ClangdSettings getInstance(@NotNull Project project) {
    return project.getService(ClangdSettings.class);
  }

  public boolean isClangdOn() {
    return myClangdOn;
  }

  public void setClangdOn(boolean value) {
    myClangdOn = value;
  }

  public boolean isClangdShowErrors() {
    return myClangdShowErrors;
  }

  public boolean isIndexerOn() {
    return myIndexerOn;
  }

  public boolean isClangTidyViaClangd() {
    return myClangTidyViaClangd;
  }

  public void setClangTidyViaClangd(boolean value) {
    myClangTidyViaClangd = value;
  }

  public boolean isNavigationViaClangd() {
    return myNavigationViaClangd;
  }

  public boolean isParameterInfoViaClangd() {
    return myParameterInfoViaClangd;
  }

  public boolean getIndexerUseModules() {
    return myIndexerUseModules;
  }

  public void setIndexerUseModules(boolean value) {
    myIndexerUseModules = value;
  }

  public @NotNull String getClangFlags() {
    return myClangFlags;
  }

  public void setClangFlags(@NotNull String flags) {
    myClangFlags = flags;
  }

  public @NotNull CompletionType getCompletionType() {
    return myCompletionType;
  }

  public void setCompletionType(@NotNull CompletionType type) {
    myCompletionType = type;
  }
}
