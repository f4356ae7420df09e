package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.MessageBus;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;

import java.util.List;
import java.util.Set;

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

  @NotNull ClangDaemonContext getContext();

  @NotNull ClangUrlConverter getUrlConverter();

  default @NotNull ClangIdeFacade getClangIdeFacade() {
    return getContext().getIdeFacade();
  }

  default @NotNull MessageBus getMessageBus() {
    return getContext().getMessageBus();
  }

  default @NotNull Disposable getAssociatedDisposable() {
    return getContext();
  }

  default @NonNls @NotNull String getDescriptor() {
    return getContext().getDescriptor();
  }

  default boolean isActive() {
    return false;
  }

  default long getServerPid() {
    return -1;
  }

  default @NonNls @NotNull String getWslMsId() {
    return "";
  }

  default @NonNls @NotNull String getClangdModulesPath() {
    return "";
  }

  /** What clangd published for the latest parse of the file, null if it is not open at clangd. */
  default @Nullable ClangParseResponse getParsed(@NotNull VirtualFile file) {
    return null;
  }

  default boolean isFileBanned(@NotNull String url) {
    return false;
  }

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
}
