package com.jetbrains.cidr.lang.workspace

import com.intellij.openapi.util.SimpleModificationTracker

/** Counts the workspace's changes: of its resolve configurations, their source files and their compiler settings. */
class OCWorkspaceModificationTrackers {
  val resolveConfigurationsTracker = SimpleModificationTracker()
  val sourceFilesTracker = SimpleModificationTracker()
  val compilerSettingsTracker = SimpleModificationTracker()

  /**
   * Bumps all three, so a cached value keyed on any one of them is invalidated.
   */
  fun incModificationCounts() {
    resolveConfigurationsTracker.incModificationCount()
    sourceFilesTracker.incModificationCount()
    compilerSettingsTracker.incModificationCount()
  }
}
