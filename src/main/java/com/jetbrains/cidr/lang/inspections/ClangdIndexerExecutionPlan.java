package com.jetbrains.cidr.lang.inspections;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Which files of a batch run the indexer takes in one batch: the sources of the advised scope (those with a compile command)
 * in groups of {@link #BATCH_SIZE}; a file outside them alone.
 */
final class ClangdIndexerExecutionPlan {
  private static final int BATCH_SIZE = 16;

  /**
   * Every file of a batch maps to the same list object.
   */
  private final @NotNull Map<VirtualFile, List<VirtualFile>> myBatches = new ConcurrentHashMap<>();

  void adviseScope(@NotNull Project project, @NotNull ClangIdeFacade facade, @NotNull Collection<VirtualFile> files) {
    List<VirtualFile> batch = new ArrayList<>();
    for (VirtualFile file : files) {
      // A file without a compile command gets no batch and is later taken alone.
      if (facade.getCompilationCommand(project, file) == null) continue;
      // A full batch is kept and a new one started: 40 files with commands give batches of 16, 16
      // and 8.
      if (batch.size() == BATCH_SIZE) batch = new ArrayList<>();
      batch.add(file);
      // The list is shared as it grows, so earlier files also see the files added after them.
      myBatches.put(file, batch);
    }
  }

  @NotNull List<VirtualFile> getRelatedFiles(@NotNull VirtualFile file) {
    List<VirtualFile> batch = myBatches.get(file);
    // A copy, so callers can't change the shared batch.
    return batch != null ? List.copyOf(batch) : List.of(file);
  }
}
