package com.jetbrains.cidr.lang.daemon.clang.clangd;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangIdeFacade;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangUrlConverter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangdIndexerService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts, keeps and stops a project's clangd services: the main one and the indexer.
 */
public abstract class ClangLanguageServiceProvider implements Disposable {
  /**
   * Null once the project is disposed, so no service is looked up on a disposed project.
   */
  public static @Nullable ClangLanguageServiceProvider getProvider(@NotNull Project project) {
    return project.isDisposed() ? null : project.getService(ClangLanguageServiceProvider.class);
  }

  /**
   * Never starts a service.
   */
  public static @Nullable ClangLanguageService getIfStarted(@NotNull Project project) {
    ClangLanguageServiceProvider provider = getProvider(project);
    return provider != null ? provider.getIfStarted() : null;
  }

  /**
   * May start the service.
   */
  public static @Nullable ClangLanguageService getOrStart(@NotNull Project project) {
    ClangLanguageServiceProvider provider = getProvider(project);
    return provider != null ? provider.getOrStart() : null;
  }

  /** The started service, else the one that does nothing when clangd is off for the project. */
  public static @NotNull ClangLanguageService getLanguageService(@NotNull Project project) {
    // isClangdOn is checked first, so nothing is started for a project with clangd off.
    ClangLanguageService service = ClangUtils.isClangdOn(project) ? getOrStart(project) : null;
    // Never null: with no provider, or a null from getOrStart, callers get the service that does
    // nothing.
    return service != null ? service : DummyLanguageService.INSTANCE;
  }

  public abstract @Nullable ClangLanguageService getOrStart();

  public abstract @Nullable ClangLanguageService getOrStartIndexer();

  public abstract @Nullable ClangLanguageService getIfStarted();

  public abstract @Nullable ClangdIndexerService getIfStartedIndexer();

  /** The stateless indexer: none is started (stock clangd has no such mode). */
  public @Nullable ClangLanguageService getIfStartedStatelessIndexer() {
    return null;
  }

  /** The indexer running the custom tasks of batch inspections (clang-tidy, Clazy), started on demand; none where it can't run. */
  public @Nullable ClangdIndexerService getOrStartStatelessIndexer() {
    return null;
  }

  public abstract void stop();

  public abstract void stopIndexer();

  public abstract @NotNull ClangUrlConverter getUrlConverter();

  public abstract @NotNull ClangIdeFacade getClangIdeFacade();

  @Override
  public void dispose() {
    // The main service stops first, then the indexer. If stop throws, stopIndexer is not called.
    stop();
    stopIndexer();
  }
}
