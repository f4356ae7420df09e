package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry;

import com.intellij.util.messages.Topic;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a clangd service's telemetry changes, on the service's message bus.
 */
public interface ClangTelemetryListener {
  Topic<ClangTelemetryListener> TOPIC = new Topic<>("Clang telemetry", ClangTelemetryListener.class);

  /**
   * Both methods receive the whole telemetry object, not what changed; read the needed counters
   * from it.
   */
  default void onPreambleTelemetry(@NotNull ClangTelemetry telemetry) {
  }

  default void onGeneralTelemetry(@NotNull ClangTelemetry telemetry) {
  }
}
