/*
 * Each add call turns a list of files into a Task keyed by the indexer's URIs, gives it a fresh id
 * and returns one answer future per file. create wraps every task added so far into a
 * ClangdIndexerCustomTasks. The clang-tidy converter maps each diagnostic's LSP range through
 * range and offset and clamps it into the document. The Clazy converter keeps only the message.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.annotator.ClangDiagnostic;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClazyConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangTidyConfig;
import com.jetbrains.cidr.lang.daemon.clang.tidy.ClangTidyDiagnostic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Position;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the clang-tidy and Clazy runs of a custom tasks batch for an indexer; each run of a file answers its future with the
 * diagnostics the indexer publishes for it (made on demand, at the offsets of the file's document then).
 */
public class ClangdIndexerCustomTasksBuilder {
  /**
   * Shared by all builders, so each task in the process gets its own id. ClangdIndexerCustomTasks
   * matches published diagnostics to a task by this id.
   */
  private static final AtomicInteger ourTaskIds = new AtomicInteger();

  private final @NotNull ClangdIndexerService myIndexer;
  private final @NotNull List<ClangdIndexerCustomTasks.Task<?>> myTasks = new ArrayList<>();

  public ClangdIndexerCustomTasksBuilder(@NotNull ClangdIndexerService indexer) {
    myIndexer = indexer;
  }

  public @NotNull Map<VirtualFile, CompletableFuture<Supplier<List<ClangTidyDiagnostic>>>> addClangTidy(@NotNull String config,
                                                                                                       boolean disableCLionChecks,
                                                                                                       boolean preferClangTidyFiles,
                                                                                                       @NotNull List<VirtualFile> files) {
    ClangTidyConfig tidyConfig = new ClangTidyConfig(config, disableCLionChecks, preferClangTidyFiles);
    // A tidy task carries no Clazy config, and a Clazy task carries no tidy config. That is how
    // getAllClangTidyParams and getAllClazyParams tell the two apart.
    return add(new ClangdIndexerCustomTasks.Task<>(ourTaskIds.incrementAndGet(), tidyConfig, null, uris(files), (file, diagnostic) -> {
      // The check name comes from the diagnostic's code when that code is a string; a numeric or
      // missing code gives an empty name.
      String name = diagnostic.getCode() != null && diagnostic.getCode().isLeft() ? diagnostic.getCode().getLeft() : "";
      return new ClangTidyDiagnostic(name, diagnostic.getMessage(), range(file, diagnostic));
    }));
  }

  public @NotNull Map<VirtualFile, CompletableFuture<Supplier<List<ClangDiagnostic>>>> addClazy(@NotNull CLionClazyConfigParams config,
                                                                                              @NotNull List<VirtualFile> files) {
    // The Clazy converter keeps only the message and drops the range and the code.
    return add(new ClangdIndexerCustomTasks.Task<>(ourTaskIds.incrementAndGet(), null, config, uris(files),
                                                   (file, diagnostic) -> new ClangDiagnostic(diagnostic.getMessage())));
  }

  public @NotNull ClangdIndexerCustomTasks create() {
    // The batch copies the list, so tasks added after create are not part of it.
    return new ClangdIndexerCustomTasks(myIndexer, myTasks);
  }

  private <T> @NotNull Map<VirtualFile, CompletableFuture<Supplier<List<T>>>> add(@NotNull ClangdIndexerCustomTasks.Task<T> task) {
    myTasks.add(task);
    Map<VirtualFile, CompletableFuture<Supplier<List<T>>>> answers = new HashMap<>();
    // The map is keyed by file, with one entry per URI that uris kept.
    task.getFiles().forEach((uri, file) -> answers.put(file, task.getAnswer(uri)));
    return answers;
  }

  private @NotNull Map<String, VirtualFile> uris(@NotNull List<VirtualFile> files) {
    // Keyed by the indexer's URI in list order. Files that convert to the same URI collapse into
    // one entry that holds the last of them.
    Map<String, VirtualFile> uris = new LinkedHashMap<>();
    for (VirtualFile file : files) {
      uris.put(myIndexer.getUrlConverter().toUri(file), file);
    }
    return uris;
  }

  private static @NotNull TextRange range(@NotNull VirtualFile file, @NotNull Diagnostic diagnostic) {
    Document document = FileDocumentManager.getInstance().getDocument(file);
    // A file with no document gets an empty range at offset 0.
    if (document == null) return new TextRange(0, 0);
    int start = offset(document, diagnostic.getRange().getStart());
    // The end is never before the start, so an inverted LSP range becomes an empty range at its
    // start.
    return new TextRange(start, Math.max(start, offset(document, diagnostic.getRange().getEnd())));
  }

  private static int offset(@NotNull Document document, @Nullable Position position) {
    // A missing position, or a document with no lines, maps to offset 0.
    if (position == null || document.getLineCount() == 0) return 0;
    int line = Math.min(position.getLine(), document.getLineCount() - 1);
    return Math.min(document.getLineStartOffset(line) + position.getCharacter(), document.getLineEndOffset(line));
  }
}
