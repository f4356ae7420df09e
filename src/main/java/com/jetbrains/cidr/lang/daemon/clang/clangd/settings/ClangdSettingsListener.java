/*
 * Listener on the settings topic; both methods default to no-ops, so implementers override only
 * the changes they follow.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.settings;

import com.intellij.util.messages.Topic;

public interface ClangdSettingsListener {
  Topic<ClangdSettingsListener> TOPIC = new Topic<>("Clangd settings", ClangdSettingsListener.class);

  default void onClangdOnChanged(boolean value) {
  }

  default void onIndexerUseModulesChanged(boolean value) {
  }
}
