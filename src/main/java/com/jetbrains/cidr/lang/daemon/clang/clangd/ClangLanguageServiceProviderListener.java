/*
 * Message-bus topic on which subscribers hear that clangd language services started or stopped.
 * Both callbacks default to doing nothing.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

public interface ClangLanguageServiceProviderListener {
  Topic<ClangLanguageServiceProviderListener> TOPIC =
    new Topic<>("Clang language services", ClangLanguageServiceProviderListener.class);

  default void onServiceStarted(@NotNull ClangLanguageService service) {
  }

  default void onServiceStopped(@NotNull ClangLanguageService service) {
  }
}
