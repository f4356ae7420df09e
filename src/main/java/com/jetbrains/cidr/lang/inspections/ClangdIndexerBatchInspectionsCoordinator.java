package com.jetbrains.cidr.lang.inspections;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The diagnostics of a batch inspection run (kept in its context under {@link #INDEXER_RUNNER_KEY}), found by the stateless
 * indexer for all the clangd inspections of the run at once, file by file.
 */
public interface ClangdIndexerBatchInspectionsCoordinator {
  /**
   * The key the run's context keeps its coordinator under.
   */
  Key<ClangdIndexerBatchInspectionsCoordinator> INDEXER_RUNNER_KEY = Key.create("ClangdIndexerBatchInspectionsCoordinator");

  /** Gives up the runs not yet answered. */
  void cancel();

  /** The run is over. */
  void finish();

  /**
   * Clazy's part, as ClangDiagnostic rather than ClangTidyDiagnostic.
   */
  @Nullable List<ClangDiagnostic> getClazyDiagnostics(@NotNull PsiFile file, @NotNull ClazyInspection inspection);

  /**
   * Null means no diagnostics for the file; ClangTidyInspectionBase then reports nothing for it.
   */
  @Nullable List<ClangTidyDiagnostic> getClangTidyDiagnostics(@NotNull PsiFile file, @NotNull ClangTidyInspectionBase inspection);
}
