/*
 * Pairs a document URI and version with four futures, one for each kind of publication, each
 * completed by whoever receives clangd's matching message. Consumers chain on the futures they
 * need; the class itself never completes them.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.registry;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDFAInputsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishTidyDiagnosticsParams;

import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * What clangd publishes for a parse of one version of a document, completed as each answer comes (Clazy's diagnostics and those
 * of the IDE's own clang-tidy checks with null when the parse runs none).
 */
public final class ClangParseResponse {
  private final @NotNull String myUri;
  private final int myVersion;
  /**
   * All four futures exist from construction, so the getters never return null and callers can
   * attach before any answer arrives.
   */
  private final @NotNull CompletableFuture<ClionPublishDiagnosticsParams> myDiagnostics = new CompletableFuture<>();
  private final @NotNull CompletableFuture<ClionPublishDFAInputsParams> myDFAInput = new CompletableFuture<>();
  private final @NotNull CompletableFuture<ClionPublishDiagnosticsParams> myClazyDiagnostics = new CompletableFuture<>();
  private final @NotNull CompletableFuture<ClionPublishTidyDiagnosticsParams> myOurTidyDiagnostics = new CompletableFuture<>();

  public ClangParseResponse(@NotNull String uri, int version) {
    myUri = uri;
    myVersion = version;
  }

  /**
   * Looks only at the main diagnostics. It reads true once they are done, normally or
   * exceptionally, even while DFA input or tidy results are still pending.
   */
  public static boolean didAnswersCome(@NotNull ClangParseResponse response) {
    return response.myDiagnostics.isDone();
  }

  public @NotNull String getUri() {
    return myUri;
  }

  public int getVersion() {
    return myVersion;
  }

  public @NotNull CompletableFuture<ClionPublishDiagnosticsParams> getDiagnostics() {
    return myDiagnostics;
  }

  public @NotNull CompletableFuture<ClionPublishDFAInputsParams> getDFAInput() {
    return myDFAInput;
  }

  public @NotNull CompletableFuture<ClionPublishDiagnosticsParams> getClazyDiagnostics() {
    return myClazyDiagnostics;
  }

  public @NotNull CompletableFuture<ClionPublishTidyDiagnosticsParams> getOurTidyDiagnostics() {
    return myOurTidyDiagnostics;
  }
}
