package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClazyConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangTidyConfig;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunBuildDfaParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClangTidyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClazyParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.eclipse.lsp4j.Diagnostic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A batch of custom tasks for an indexer (clang-tidy and Clazy runs on files); each run of a file is answered by the diagnostics
 * the indexer publishes for it under the run's id (as the version); the master future completes when all are answered.
 */
public class ClangdIndexerCustomTasks {
  private final @NotNull ClangdIndexerService myIndexer;
  private final @NotNull List<Task<?>> myTasks;
  private final @NotNull CompletableFuture<Void> myMasterFuture;

  /** A run of clang-tidy (with its configuration) or Clazy on files, and the answer of each file by its URI. */
  public static final class Task<T> {
    private final int myId;
    private final @Nullable ClangTidyConfig myClangTidyConfig;
    private final @Nullable CLionClazyConfigParams myClazyConfig;
    private final @NotNull Map<String, VirtualFile> myFiles;
    /**
     * Each file URI gets one future, in the files' order, all created in the constructor before
     * any diagnostics can arrive.
     */
    private final @NotNull Map<String, CompletableFuture<Supplier<List<T>>>> myAnswers = new LinkedHashMap<>();
    private final @NotNull BiFunction<VirtualFile, Diagnostic, T> myConverter;

    Task(int id, @Nullable ClangTidyConfig clangTidyConfig, @Nullable CLionClazyConfigParams clazyConfig,
         @NotNull Map<String, VirtualFile> files, @NotNull BiFunction<VirtualFile, Diagnostic, T> converter) {
      myId = id;
      myClangTidyConfig = clangTidyConfig;
      myClazyConfig = clazyConfig;
      myFiles = files;
      myConverter = converter;
      // The map's keys are the URIs, so a file is answered at most once per task.
      files.keySet().forEach(uri -> myAnswers.put(uri, new CompletableFuture<>()));
    }

    @NotNull Map<String, VirtualFile> getFiles() {
      return myFiles;
    }

    @NotNull CompletableFuture<Supplier<List<T>>> getAnswer(@NotNull String uri) {
      return myAnswers.get(uri);
    }

    private boolean accept(@NotNull String uri, int taskId, @NotNull List<Diagnostic> diagnostics) {
      // Both the id and the URI must match. Another task running the same file under another id is
      // left alone.
      CompletableFuture<Supplier<List<T>>> answer = taskId == myId ? myAnswers.get(uri) : null;
      if (answer == null) return false;
      VirtualFile file = myFiles.get(uri);
      // Only the first publication completes the answer; a later one for the same URI and id is
      // dropped but still counts as accepted. Conversion runs lazily, on each get() of the
      // supplier.
      answer.complete(() -> diagnostics.stream().map(diagnostic -> myConverter.apply(file, diagnostic)).toList());
      return true;
    }
  }

  ClangdIndexerCustomTasks(@NotNull ClangdIndexerService indexer, @NotNull List<Task<?>> tasks) {
    myIndexer = indexer;
    // The list is copied, so tasks the builder adds afterwards are not in this batch or its master
    // future.
    myTasks = List.copyOf(tasks);
    // allOf over every file's answer. It completes at once when there are no files, and
    // exceptionally (cancellation included) once all answers are done if any of them failed.
    myMasterFuture = CompletableFuture.allOf(
      myTasks.stream().flatMap(task -> task.myAnswers.values().stream()).toArray(CompletableFuture[]::new));
  }

  public @NotNull ClangdIndexerService getIndexer() {
    return myIndexer;
  }

  /** @return the files the batch runs on */
  public @NotNull Set<String> getEntryUris() {
    Set<String> uris = new LinkedHashSet<>();
    // A file run by several tasks is listed once, at its first place.
    myTasks.forEach(task -> uris.addAll(task.myFiles.keySet()));
    return uris;
  }

  public @NotNull List<ClionRunBuildDfaParams> getAllDfaParams(int batchId) {
    return List.of();
  }

  public @NotNull List<ClionRunClangTidyParams> getAllClangTidyParams(int batchId) {
    List<ClionRunClangTidyParams> params = new ArrayList<>();
    for (Task<?> task : myTasks) {
      ClangTidyConfig config = task.myClangTidyConfig;
      if (config != null) {
        // The task id goes with the run; clangd publishes the diagnostics with it as the version,
        // which acceptDiagnostics matches.
        params.add(new ClionRunClangTidyParams(batchId, task.myId, config.getConfig(), config.getDisableCLionChecks(),
                                               config.getPreferClangTidyFiles(), List.copyOf(task.myFiles.keySet())));
      }
    }
    return params;
  }

  public @NotNull List<ClionRunClazyParams> getAllClazyParams(int batchId) {
    List<ClionRunClazyParams> params = new ArrayList<>();
    for (Task<?> task : myTasks) {
      if (task.myClazyConfig != null) {
        params.add(new ClionRunClazyParams(batchId, List.copyOf(task.myFiles.keySet())));
      }
    }
    return params;
  }

  /** Answers the run of the file with that id (the version of the published diagnostics); false if it is not one of this batch. */
  public boolean acceptDiagnostics(@NotNull String uri, int taskId, @NotNull List<Diagnostic> diagnostics) {
    for (Task<?> task : myTasks) {
      // Ids come from one global counter, so at most one task can accept.
      if (task.accept(uri, taskId, diagnostics)) return true;
    }
    return false;
  }

  public @NotNull CompletableFuture<Void> getMasterFuture() {
    return myMasterFuture;
  }

  public void cancel() {
    // cancel(false) does not interrupt and leaves answered futures as they are. The master future
    // then completes exceptionally.
    myTasks.forEach(task -> task.myAnswers.values().forEach(answer -> answer.cancel(false)));
  }
}
