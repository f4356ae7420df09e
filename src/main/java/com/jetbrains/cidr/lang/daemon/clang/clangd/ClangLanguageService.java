package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangLineColReplace;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionItem;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionKind;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionList;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangLocalWorkspace;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionFileStats;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.ClangTelemetry;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionTestRunLineMarker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clangd process serving a project: the plug-in tells it about the project's documents and asks it about their code.
 * The members beyond the context and the URL converter answer as a service that does nothing (see {@link DummyLanguageService}).
 */
public interface ClangLanguageService {
  enum Kind {
    Clangd, Indexer, StatelessIndexer
  }

  /**
   * One of the two members every service must provide.
   */
  @NotNull ClangDaemonContext getContext();

  @NotNull ClangUrlConverter getUrlConverter();

  default @NotNull ClangIdeFacade getClangIdeFacade() {
    return getContext().getIdeFacade();
  }

  /**
   * Null by default, so callers must check before recording.
   */
  default @Nullable ClangTelemetry getTelemetry() {
    return null;
  }

  default @NotNull MessageBus getMessageBus() {
    return getContext().getMessageBus();
  }

  /**
   * By default the context itself, so whatever is tied to this service is disposed with the
   * context.
   */
  default @NotNull Disposable getAssociatedDisposable() {
    return getContext();
  }

  default @NonNls @NotNull String getDescriptor() {
    return getContext().getDescriptor();
  }

  /**
   * Inactive by default, which printStats reports.
   */
  default boolean isActive() {
    return false;
  }

  /**
   * -1 when no server process is known.
   */
  default int getServerPid() {
    return -1;
  }

  default @NonNls @NotNull String getWslMsId() {
    return "";
  }

  default @NonNls @NotNull String getClangdModulesPath() {
    return "";
  }

  /** What clangd published for the latest parse of the file (as {@link #getParsed}). */
  default @Nullable ClangParseResponse getParsedClangFile(@NotNull VirtualFile file) {
    // Delegates to getParsed, so overriding getParsed changes both.
    return getParsed(file);
  }

  /** The files this service told clangd about; none for a service that isn't running. */
  default @Nullable ClangLocalWorkspace getLocalWorkspace() {
    return null;
  }

  /** The declarations the name at the offset of the file resolves to (none from a service that isn't running). */
  default @NotNull CompletableFuture<List<ClangSym>> gotoDefinition(@NotNull VirtualFile file, int offset) {
    // Completes at once with an immutable empty list.
    return CompletableFuture.completedFuture(List.of());
  }

  /** What clangd published for the latest parse of the file, null if it is not open at clangd. */
  default @Nullable ClangParseResponse getParsed(@NotNull VirtualFile file) {
    return null;
  }

  /**
   * By default no URL is banned.
   */
  default boolean isFileBanned(@NotNull String url) {
    return false;
  }

  /**
   * The notify methods and shutDownServer do nothing by default.
   */
  default void notifyDocumentOpened(@NotNull VirtualFile file, @NotNull OpenRequestId requestId) {
  }

  default void notifyDocumentClosed(@NotNull VirtualFile file, @NotNull OpenRequestId requestId) {
  }

  default void notifyDocumentChanged(@NotNull VirtualFile file, @NotNull DocumentEvent event) {
  }

  default void notifyDocumentSaved(@NotNull VirtualFile file) {
  }

  default void notifyDocumentMoved(@NotNull VirtualFile file, @NotNull String oldUrl, @NotNull String newUrl) {
  }

  default void notifySetCDB(@NotNull Set<VirtualFile> projectRoots) {
  }

  default void notifyLoadIndex(@NotNull List<String> deletedSymbolsPaths, @NotNull String symbolsDirPath) {
  }

  default void notifyLoadGraph(@NotNull String path) {
  }

  default void notifyIndexPartFinished(@NotNull String path) {
  }

  default void shutDownServer() {
  }

  /** Completes at the line and column of the file's text; the consumer gets the result (none from a service that isn't running). */
  default void complete(@NotNull VirtualFile file, int line, int column, @NotNull String text, @NotNull CompletionTriggerKind triggerKind,
                        @NotNull CLionCompletionKind completionKind, @NotNull Pair<Integer, ArrayList<String>> postfixTemplates,
                        @NotNull ClangResultConsumer<Either<List<CLionCompletionItem>, CLionCompletionList>, RuntimeException> consumer) {
    // The consumer is called at once, on the caller's thread, with a result whose future holds
    // null rather than an empty list, so consumers must handle a null value.
    consumer.consume(new ClangResultImpl<>("complete", CompletableFuture.completedFuture(null), () -> {}));
  }

  /** The tests of the frameworks named in the file; the consumer gets them (none from a service that isn't running). */
  default void getTestLineMarkers(@NotNull VirtualFile file, @NotNull List<String> frameworks,
                                  @NotNull ClangResultConsumer<List<ClionTestRunLineMarker>, RuntimeException> consumer) {
    // As in complete, the value is null rather than an empty list.
    consumer.consume(new ClangResultImpl<>("test markers", CompletableFuture.completedFuture(null), () -> {}));
  }

  /** Shows how much memory clangd uses, by part, as clangd answers. */
  default void debugDumpMemoryStat() {
  }

  /** Shows the open documents whose changes are not saved. */
  default void debugDumpUnsavedFiles() {
  }

  /** Shows the compile commands clangd was given. */
  default void debugDumpCompilationDatabase() {
  }

  /** The effective ClangFormat configuration of the file as YAML. */
  default @NotNull CompletableFuture<String> requestClangFormatConfiguration(@NotNull VirtualFile file) {
    // The future itself is non-null, but its value is null here, so callers must check it.
    return CompletableFuture.completedFuture(null);
  }

  /** The edits that format the range of the file in the style (YAML). */
  default @NotNull CompletableFuture<List<ClangLineColReplace>> formatRange(@NotNull VirtualFile file, @NotNull TextRange range,
                                                                           @NotNull String style, int cursorOffset) {
    // No edits, so the text is left as it is.
    return CompletableFuture.completedFuture(List.of());
  }

  /** The edits that format the line starting at the offset in the style (YAML). */
  default @NotNull CompletableFuture<List<ClangLineColReplace>> indentLine(@NotNull VirtualFile file, int lineStartOffset, @NotNull String style) {
    return CompletableFuture.completedFuture(List.of());
  }

  default @NotNull String getNativeStacktrace() {
    return "";
  }

  default @NonNls @NotNull String getCpp20ModulesPath() {
    return "";
  }

  /** The AST of the declaration at the offset of the file, as text with {@code <color name=X>} marks. */
  default void dumpAST(@NotNull VirtualFile file, int offset, @NotNull ClangResultConsumer<String, RuntimeException> consumer) {
    // The label names the request in the result; the value is null.
    consumer.consume(new ClangResultImpl<>("dumpAST", CompletableFuture.completedFuture(null), () -> {}));
  }

  /** The tokens of the file around the offset, as text. */
  default void dumpTokens(@NotNull VirtualFile file, int offset, @NotNull ClangResultConsumer<String, RuntimeException> consumer) {
    consumer.consume(new ClangResultImpl<>("dumpTokens", CompletableFuture.completedFuture(null), () -> {}));
  }

  default @Nullable CompletableFuture<ClionFileStats> requestTimingStats(@NotNull VirtualFile file) {
    // Returns a null future, not a future holding null, so callers must check before chaining.
    return null;
  }

  /** The symbols of the index matching the query (only those of the vendor's index if onlyCLion), as text. */
  default @NotNull CompletableFuture<List<String>> getSymbols(@NotNull String query, boolean onlyCLion) {
    // No symbols, as an immutable empty list.
    return CompletableFuture.completedFuture(List.of());
  }

  /** The references of the index to the symbols matching the query, as text. */
  default @NotNull CompletableFuture<List<String>> getReferences(@NotNull String query, boolean onlyCLion) {
    return CompletableFuture.completedFuture(List.of());
  }

  /** Writes the server's state to the log. */
  default void printServerState() {
  }

  /** The service's state, each line starting with the prefix. */
  default @NotNull String printStats(@NotNull String prefix) {
    // Gives one line, with the prefix only at its start. For example, prefix "  " and descriptor
    // "clangd" give "  clangd: inactive, server PID -1".
    return prefix + getDescriptor() + ": " + (isActive() ? "active" : "inactive") + ", server PID " + getServerPid();
  }
}
