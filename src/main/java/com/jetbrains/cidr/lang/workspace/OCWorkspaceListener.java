/*
 * Workspace changes are published on TOPIC through the project's message bus. Both callbacks
 * default to doing nothing, so a listener overrides only what it needs. The event tells whether
 * the resolve configurations changed.
 */
package com.jetbrains.cidr.lang.workspace;

import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

public interface OCWorkspaceListener {
  Topic<OCWorkspaceListener> TOPIC = new Topic<>("OCWorkspace changes", OCWorkspaceListener.class);

  default void workspaceChanged(@NotNull OCWorkspaceEvent event) {
  }

  default void selectedResolveConfigurationChanged() {
  }

  final class OCWorkspaceEvent {
    private final boolean myResolveConfigurationsChanged;

    public OCWorkspaceEvent(boolean resolveConfigurationsChanged) {
      myResolveConfigurationsChanged = resolveConfigurationsChanged;
    }

    public boolean isResolveConfigurationsChanged() {
      return myResolveConfigurationsChanged;
    }
  }
}
