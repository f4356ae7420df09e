/*
 * Declares the callbacks for a clangd server's lifecycle (running, failure, shutdown), its
 * indexing start, progress, results and state, and its memory reports. Every method has an empty
 * default, so a subscriber overrides only the events it cares about.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.intellij.util.messages.Topic;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.IndexerState;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What happens to a clangd server, published on its service's message bus.
 */
public interface ClangServerListener {
  /**
   * Subscribers connect to this topic on the bus. A publisher gets one proxy that passes each call
   * on to all of them.
   */
  Topic<ClangServerListener> TOPIC = new Topic<>("Clang server", ClangServerListener.class);

  default void onServerRunning() {
  }

  default void onServerFailure() {
  }

  default void onServerShutDown() {
  }

  default void onIndexingStarted(@NotNull ClangdIndexingTaskId taskId) {
  }

  default void onIndexingProgress(int percentage, @NotNull String message) {
  }

  default void onIndexingFinished(@NotNull List<String> deletedSymbolsPaths, @NotNull String symbolsDirPath) {
  }

  default void onIndexingCanceled() {
  }

  default void onIndexingMessage(@NotNull String message) {
  }

  default void onIndexingStateChanged(@NotNull IndexerState state) {
  }

  default void onMemoryUsageInfoReceived(@NotNull ClangMemoryUsageInfo info) {
  }

  default void onGraphFinished(@NotNull String path) {
  }

  default void onIndexPartFinished(@NotNull String path) {
  }
}
