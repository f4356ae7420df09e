/*
 * Makes a status-bar widget with the id "ClangTidy". The status bar offers it only in projects
 * where clang-tidy runs through clangd. The widget it creates carries nothing but that id.
 */
package com.jetbrains.cidr.lang.daemon.clang.tidy;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.openapi.wm.StatusBarWidgetFactory;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;

/**
 * The status-bar widget telling whether clang-tidy runs through clangd; updated when the inspection profile changes.
 */
public final class ClangTidyStatusBarWidgetFactory implements StatusBarWidgetFactory {
  public static final String ID = "ClangTidy";

  @Override
  public @NotNull String getId() {
    return ID;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "Clang-Tidy";
  }

  @Override
  public boolean isAvailable(@NotNull Project project) {
    return ClangUtils.isClangTidyViaClangdOn(project);
  }

  @Override
  public @NotNull StatusBarWidget createWidget(@NotNull Project project, @NotNull CoroutineScope scope) {
    // StatusBarWidget's one abstract member returns the id, so a lambda is enough here, and the
    // widget and the factory report the same ID.
    return () -> ID;
  }
}
