/*
 * Default methods reach the IDE's document, editor and workspace services for a file that a
 * service first looks up by URL through getVirtualFile. All text goes through getText(file,
 * document), so an implementation that overrides that one method also changes what getText(file)
 * and both getFileFacade methods return. The compile command path runs getResolveInfoForFile and
 * then hands its result to ClangUtils.getCompilationCommand; the blocking getCompilationCommand
 * waits for that path. The check options default to null, except the DFA options, which the
 * project can force through the CLANG_DFA_CONFIG user data.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.EditorOpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.OpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClazyConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionClangDFAConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionClangTidyConfigParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.UnusedIncludesInspectionMode;
import com.jetbrains.cidr.lang.inspections.ClangTidyCheckOption;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurations;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a clangd service asks the IDE: files, documents and their editors, each file's compile command and the options of the
 * checks clangd runs. The defaults read the open documents and the workspace model and ask for no checks.
 */
public interface ClangIdeFacade {
  /**
   * Read by getDFAOptions from the project's user data. When the key is absent, nothing is forced.
   * An empty Optional yields no options, and a present value applies to every file of the project.
   */
  Key<Optional<ClionClangDFAConfigParams>> CLANG_DFA_CONFIG = Key.create("CLANG_DFA_CONFIG");
  Key<String> CLANG_TIDY_CONFIG = Key.create("CLANG_TIDY_CONFIG");
  Key<String> CLION_CLANG_TIDY_CONFIG = Key.create("CLION_CLANG_TIDY_CONFIG");
  Key<List<ClangTidyCheckOption>> CLION_CLANG_TIDY_OPTIONS = Key.create("CLION_CLANG_TIDY_OPTIONS");

  /**
   * Null when the virtual file system finds no file for the URL.
   */
  default @Nullable VirtualFile getVirtualFile(@NotNull @NonNls String url) {
    return VirtualFileManager.getInstance().findFileByUrl(url);
  }

  /**
   * Null when FileDocumentManager gives the file no document.
   */
  default @Nullable Document getDocument(@NotNull VirtualFile file) {
    return FileDocumentManager.getInstance().getDocument(file);
  }

  default @NotNull List<OpenRequestId> getOpenRequests(@NotNull Project project, @NotNull VirtualFile file) {
    // Takes only the cached document, so asking never loads the file. A file whose document isn't
    // loaded yields an empty list, because no editor can be showing it.
    Document document = FileDocumentManager.getInstance().getCachedDocument(file);
    // Editors of the same document that belong to other projects are filtered out. Each editor
    // that remains becomes its own EditorOpenRequestId, so two editors on one file give two
    // requests.
    return document == null ? List.of() : EditorFactory.getInstance().editors(document)
      .filter(editor -> editor.getProject() == project)
      .map(editor -> (OpenRequestId)new EditorOpenRequestId(editor))
      .collect(Collectors.toList());
  }

  /**
   * Whether the file's document holds changes not yet saved to disk.
   */
  default boolean isModified(@NotNull VirtualFile file) {
    return FileDocumentManager.getInstance().isFileModified(file);
  }

  default @Nullable String getText(@NotNull VirtualFile file) {
    // Goes through the two-argument getText, so an override of that method changes this result
    // too. The result is null when the file has no document.
    Document document = getDocument(file);
    return document != null ? getText(file, document) : null;
  }

  default @NotNull String getText(@NotNull VirtualFile file, @NotNull Document document) {
    // The default ignores the file and returns the document's whole current text.
    return document.getText();
  }

  /** The text of the file's document, to tell positions in; null if the file has none. */
  default @Nullable ClangFileFacade getFileFacade(@NotNull VirtualFile file) {
    Document document = getDocument(file);
    return document != null ? getFileFacade(file, document) : null;
  }

  default @NotNull ClangFileFacade getFileFacade(@NotNull VirtualFile file, @NotNull Document document) {
    // Built from getText(file, document), so the facade maps offsets of exactly the text an
    // override hands out.
    return new ClangFileFacade(getText(file, document));
  }

  /** The configuration and language kind the workspace model gives the file. */
  default @NotNull CompletableFuture<ClangUtils.@Nullable ResolveInfo> getResolveInfoForFile(@NotNull Project project,
                                                                                             @NotNull VirtualFile vf) {
    // Picks the preselected configuration, or a suitable one, among those the workspace gives the
    // file. When none is found, the future completes with null at once.
    List<OCResolveConfiguration> configs = OCWorkspace.getInstance(project).getConfigurationsForFile(vf);
    Pair<OCResolveConfiguration, Boolean> found = OCResolveConfigurations.findPreselectedOrSuitableConfiguration(project, configs);
    OCResolveConfiguration config = found.first;
    if (config == null) return CompletableFuture.completedFuture(null);
    OCLanguageKind declared = config.getDeclaredLanguageKind(vf);
    // A language kind that the configuration declares for the file wins; otherwise the kind is
    // taken from the file name. The last ResolveInfo argument is true exactly in that second case.
    OCLanguageKind kind = declared != null ? declared : OCLanguageKind.fromFileName(vf.getName());
    // Everything is computed on the calling thread; the future is already complete when returned.
    return CompletableFuture.completedFuture(new ClangUtils.ResolveInfo(config, vf, kind, declared == null));
  }

  default CompletableFuture<@Nullable ClangdCompilationCommand> getCompilationCommandAsync(@NotNull ClangUrlConverter converter,
                                                                                           @NotNull Project project,
                                                                                           @NotNull VirtualFile file,
                                                                                           @NotNull String pathToMacrosFile,
                                                                                           @NotNull Cpp20ModulesContext cpp20ModulesContext) {
    // The command is built once the resolve info is there. A null resolve info is passed on to
    // ClangUtils.getCompilationCommand unchanged.
    return getResolveInfoForFile(project, file)
      .thenApply(ri -> ClangUtils.getCompilationCommand(converter, project, file, pathToMacrosFile, cpp20ModulesContext, ri));
  }

  /** The file's compile command, waited for. */
  default @Nullable ClangdCompilationCommand getCompilationCommand(@NotNull Project project, @NotNull VirtualFile file) {
    // Blocks the caller until the command is built. It uses a converter in non-WSL mode, an empty
    // macros file path and the empty C++20 modules context.
    return getCompilationCommandAsync(new ClangUrlConverter(), project, file, "", Cpp20ModulesContext.EMPTY).join();
  }

  /** The clang-tidy configuration (JSON) of the file: the IDE's own checks, or the user's; none by default. */
  default @Nullable String getClangTidyConfig(@NotNull Project project, @NotNull VirtualFile file, boolean takeOurClangTidyConfig) {
    return null;
  }

  /** The DFA options of the file's parse: those the project forces (CLANG_DFA_CONFIG), else none. */
  default @Nullable ClionClangDFAConfigParams getDFAOptions(@NotNull Project project, @NotNull VirtualFile file) {
    Optional<ClionClangDFAConfigParams> forced = project.getUserData(CLANG_DFA_CONFIG);
    // An absent key and an empty Optional both give null; only a present value is returned.
    return forced != null ? forced.orElse(null) : null;
  }

  /** Which includes clangd reports as unused in the file; none by default. */
  default @Nullable UnusedIncludesInspectionMode getUnusedIncludesInspectionMode(@NotNull Project project, @NotNull VirtualFile file) {
    return null;
  }

  default @Nullable CLionClazyConfigParams getClazyConfig(@NotNull Project project, @NotNull VirtualFile file) {
    return null;
  }

  default @Nullable ClionClangTidyConfigParams getClangTidyConfig(@NotNull Project project, @NotNull VirtualFile file) {
    return null;
  }

  default @Nullable Long getPsiModificationCounter(@NotNull Project project) {
    return null;
  }

  /** Runs the message on the messaging thread, where the service talks to clangd in order. */
  default void sendMessageLater(@NotNull Runnable runnable) {
    // The default runs the runnable at once, on the calling thread, inside a read action, so the
    // message has already run when this method returns.
    ApplicationManager.getApplication().runReadAction(runnable);
  }

  /**
   * The defaults hold nothing that needs releasing.
   */
  default void stop() {
  }
}
