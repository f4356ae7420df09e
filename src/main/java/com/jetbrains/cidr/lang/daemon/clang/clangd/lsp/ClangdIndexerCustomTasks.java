package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunBuildDfaParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClangTidyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClazyParams;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A batch of custom tasks for an indexer (DFA, clang-tidy and Clazy runs on files); the master future completes when all are done.
 */
public class ClangdIndexerCustomTasks {
  private final @NotNull ClangdIndexerService myIndexer;
  private final @NotNull List<String> myDfaUris;
  private final @NotNull List<String> myClangTidyUris;
  private final @NotNull List<String> myClazyUris;
  private final @NotNull CompletableFuture<Void> myMasterFuture = new CompletableFuture<>();

  public ClangdIndexerCustomTasks(@NotNull ClangdIndexerService indexer,
                                  @NotNull List<String> dfaUris,
                                  @NotNull List<String> clangTidyUris,
                                  @NotNull List<String> clazyUris) {
    myIndexer = indexer;
    myDfaUris = dfaUris;
    myClangTidyUris = clangTidyUris;
    myClazyUris = clazyUris;
  }

  public @NotNull ClangdIndexerService getIndexer() {
    return myIndexer;
  }

  public @NotNull List<ClionRunBuildDfaParams> getAllDfaParams(int batchId) {
    return myDfaUris.isEmpty() ? List.of() : List.of(new ClionRunBuildDfaParams(batchId, myDfaUris));
  }

  public @NotNull List<ClionRunClangTidyParams> getAllClangTidyParams(int batchId) {
    return myClangTidyUris.isEmpty() ? List.of() : List.of(new ClionRunClangTidyParams(batchId, myClangTidyUris));
  }

  public @NotNull List<ClionRunClazyParams> getAllClazyParams(int batchId) {
    return myClazyUris.isEmpty() ? List.of() : List.of(new ClionRunClazyParams(batchId, myClazyUris));
  }

  public @NotNull CompletableFuture<Void> getMasterFuture() {
    return myMasterFuture;
  }

  public void cancel() {
    myMasterFuture.cancel(false);
  }
}
