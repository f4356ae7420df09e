package com.jetbrains.clangFormat.components;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.SimpleModificationTracker;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the changes of ClangFormat configuration: cached effective configurations are dropped when it moves.
 */
public final class ClangFormatModificationTracker extends SimpleModificationTracker {
  /**
   * One application-wide service, so every caller reads and bumps the same counter.
   */
  public static @NotNull ClangFormatModificationTracker getInstance() {
    return ApplicationManager.getApplication().getService(ClangFormatModificationTracker.class);
  }
}
