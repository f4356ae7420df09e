/*
 * Keeps at most one each of the main clangd service, the indexer and the stateless indexer per
 * project. Each starts lazily on its first request when its setting allows, and stopping drops it.
 * Every accessor is synchronized on the provider, so concurrent callers share one instance.
 * Starting and stopping go through private helpers that also announce the change on the project's
 * message bus.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProvider;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageServiceProviderListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project service that starts the project's clangd services on demand (the indexer only when it is on) and stops them.
 */
public class ClangdLanguageServiceProvider extends ClangLanguageServiceProvider {
  private final @NotNull Project myProject;
  private final @NotNull ClangUrlConverter myUrlConverter = new ClangUrlConverter();
  /**
   * Null until getOrStart finds clangd on, and null again after stop(); a started service stays
   * even if the setting is later turned off.
   */
  private @Nullable ClangdLanguageService myService;
  private @Nullable ClangdIndexerService myIndexer;
  private @Nullable ClangdIndexerService myStatelessIndexer;

  public ClangdLanguageServiceProvider(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public synchronized @Nullable ClangLanguageService getOrStart() {
    if (myService == null && ClangUtils.isClangdOn(myProject)) {
      myService = start(ClangLanguageService.Kind.Clangd);
    }
    return myService;
  }

  @Override
  public synchronized @Nullable ClangLanguageService getOrStartIndexer() {
    if (myIndexer == null && ClangUtils.isClangdIndexerOn(myProject)) {
      // The cast holds because start builds a ClangdIndexerService for every kind other than
      // Clangd.
      myIndexer = (ClangdIndexerService)start(ClangLanguageService.Kind.Indexer);
    }
    return myIndexer;
  }

  /** Started with the compile commands of the project's sources, as the custom tasks run on files nobody opened. */
  @Override
  public synchronized @Nullable ClangdIndexerService getOrStartStatelessIndexer() {
    // Gated by the clangd setting, not the indexer one, so it can run while getOrStartIndexer
    // returns null.
    if (myStatelessIndexer == null && ClangUtils.isClangdOn(myProject)) {
      myStatelessIndexer = (ClangdIndexerService)start(ClangLanguageService.Kind.StatelessIndexer);
      // Sent once, right after the start and still under the lock, so no caller of this provider
      // receives it before the roots are sent.
      myStatelessIndexer.notifySetCDB(ClangLanguageServiceUtils.getProjectRoots(myProject));
    }
    return myStatelessIndexer;
  }

  @Override
  public synchronized @Nullable ClangLanguageService getIfStartedStatelessIndexer() {
    return myStatelessIndexer;
  }

  private @NotNull ClangdLanguageService start(@NotNull ClangLanguageService.Kind kind) {
    // the indexer panels find the indexer by its descriptor
    String descriptor = kind == ClangLanguageService.Kind.Indexer ? "indexer" : kind + " [" + myProject.getName() + "]";
    ClangDaemonContext context = new ClangDaemonContext(myProject, kind, descriptor);
    ClangdLanguageService service = kind != ClangLanguageService.Kind.Clangd ? new ClangdIndexerService(context) : new ClangdLanguageService(context);
    // Listeners hear of the service only after start() returns, synchronously on this thread.
    service.start();
    myProject.getMessageBus().syncPublisher(ClangLanguageServiceProviderListener.TOPIC).onServiceStarted(service);
    return service;
  }

  @Override
  public synchronized @Nullable ClangLanguageService getIfStarted() {
    return myService;
  }

  @Override
  public synchronized @Nullable ClangdIndexerService getIfStartedIndexer() {
    return myIndexer;
  }

  @Override
  public synchronized void stop() {
    if (myService != null) stop(myService);
    // Cleared so the next getOrStart starts a fresh service.
    myService = null;
  }

  @Override
  public synchronized void stopIndexer() {
    if (myIndexer != null) stop(myIndexer);
    myIndexer = null;
  }

  @Override
  public synchronized void dispose() {
    super.dispose();
    // Among the methods here, only dispose stops the stateless indexer.
    if (myStatelessIndexer != null) stop(myStatelessIndexer);
    myStatelessIndexer = null;
  }

  private void stop(@NotNull ClangdLanguageService service) {
    // The service is stopped before its context is disposed, and listeners hear of it last.
    service.stop();
    Disposer.dispose(service.getContext());
    myProject.getMessageBus().syncPublisher(ClangLanguageServiceProviderListener.TOPIC).onServiceStopped(service);
  }

  @Override
  public @NotNull ClangUrlConverter getUrlConverter() {
    return myUrlConverter;
  }

  @Override
  public @NotNull ClangIdeFacade getClangIdeFacade() {
    ClangLanguageService service = getIfStarted();
    // When the main service is not running, each call returns a new empty facade built on the
    // interface's defaults.
    return service != null ? service.getClangIdeFacade() : new ClangIdeFacade() {
    };
  }
}
