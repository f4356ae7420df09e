/*
 * Keeps a per-URI crash count for clangd and reports files as banned once they were in flight
 * during two server failures. The wrappers returned by spyOn record each reparse request in
 * myPendingRequests. They drop it when the matching diagnostics, tidy results or name hints come
 * back, so whatever is still pending when onServerFailure runs is charged with the crash. The
 * server wrapper also registers returned futures in myPendingFutures, so completePendingFutures
 * can finish them with null. Each map is guarded by synchronizing on the map itself.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.jetbrains.cidr.lang.daemon.clang.ClangDebugLevel;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionItem;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionList;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client.ClangClient;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client.ClangClientAdapter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionFileStats;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishNamehintParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishTidyDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionReparseTextDocumentParams;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("CastToConcreteClass")
public class ClangBlackList implements ClangServerListener {
  private static final Logger LOG = Logger.getInstance(ClangBlackList.class);

  /**
   * A URI counts as banned once it was pending in this many failures within the cache window.
   * onServerFailure reports it only when the count reaches exactly this value, so a third crash
   * does not notify again.
   */
  private static final int FAILURES_THRESHOLD = 2;
  /**
   * Upper bound on tracked futures. When it is reached, trackFuture forgets all of them before
   * adding the next, so completePendingFutures can no longer complete the dropped ones.
   */
  private static final int PENDING_FUTURES_THRESHOLD = 2048;

  @NotNull
  private final Project myProject;
  @NotNull
  private final IdentityHashMap<CompletableFuture<?>, Boolean> myPendingFutures;
  @NotNull
  private final Map<String, PendingReparse> myPendingRequests;
  /**
   * Failure counts per URI. Each write restarts a five-minute expiry, so a file with no new
   * failures for five minutes drops out and is no longer banned.
   */
  @NotNull
  private final Cache<String, Integer> myTrackedFailures;

  public ClangBlackList(@NotNull Project project) {
    myPendingFutures = new IdentityHashMap<>();
    myPendingRequests = new LinkedHashMap<>();
    myTrackedFailures = CacheBuilder.newBuilder()
                                    .expireAfterWrite(5, TimeUnit.MINUTES)
                                    .build();
    myProject = project;
    // The connection is tied to the project, so the subscription ends when the project is
    // disposed.
    project.getMessageBus()
           .connect(project)
           .subscribe(ClangServerListener.TOPIC, this);
  }

  public boolean isBanned(@NotNull String uri) {
    // With the registry flag off, no URI is banned, though onServerFailure still keeps counting.
    if (isBlacklistEnabled()) {
      Integer numOfFailures = myTrackedFailures.getIfPresent(uri);
      // Example: a count of 1 gives false, 2 or 3 gives true, and a missing or expired entry gives
      // false.
      return numOfFailures != null && numOfFailures >= FAILURES_THRESHOLD;
    }
    return false;
  }

  private static boolean isBlacklistEnabled() {
    return Registry.is("clion.clang.clangd.blacklist");
  }

  @Override
  public void onServerFailure() {
    List<String> newBannedFiles = new ArrayList<>();
    List<PendingReparse> pendingFiles;
    synchronized (myPendingRequests) {
      // Every URI still pending is blamed: its count goes from missing to 1, from 1 to 2, and so
      // on.
      for (Map.Entry<String, PendingReparse> entry : myPendingRequests.entrySet()) {
        String uri = entry.getKey();
        Integer numOfFailures = myTrackedFailures.getIfPresent(uri);
        numOfFailures = numOfFailures != null ? numOfFailures + 1 : 1;
        myTrackedFailures.put(uri, numOfFailures);
        if (numOfFailures == FAILURES_THRESHOLD) {
          newBannedFiles.add(uri);
        }
      }
      // Copy, then clear under the lock, so the logging below works on a snapshot and later
      // reparses start from an empty map.
      pendingFiles = new ArrayList<>(myPendingRequests.values());
      myPendingRequests.clear();
    }
    // Usage events and the internal-mode log fire only when at least one request was pending at
    // the crash.
    if (!pendingFiles.isEmpty()) {
      FUCounterUsageLogger.getInstance().logEvent("oc.clangd.crash", "total");
      // The tidy event fires if any entry asked for clang-tidy and already had compiler
      // diagnostics. The namehints event fires if any entry asked for name hints and had them
      // marked arrived.
      if (pendingFiles.stream().anyMatch(r -> r.isWaitingForClangTidy())) {
        FUCounterUsageLogger.getInstance().logEvent("oc.clangd.crash", "tidy");
      }
      if (pendingFiles.stream().anyMatch(r -> r.isWaitingForClangNamehints())) {
        FUCounterUsageLogger.getInstance().logEvent("oc.clangd.crash", "namehints");
      }
      if (ApplicationManager.getApplication().isInternal()) {
        LOG.error("clangd seems to crash. Files that might cause failure:\n" + pendingFiles.stream().map(r -> r.displayText()).collect(
          Collectors.joining("\n")));
      }
    }
    // The notification needs newly banned files, the registry flag and a warning-or-higher debug
    // level.
    if (!newBannedFiles.isEmpty() && isBlacklistEnabled() && ClangDebugLevel.isWarnOrMore()) {
      Notifications.Bus.notify(new BannedNotification(newBannedFiles), myProject);
    }
  }

  public void completePendingFutures() {
    List<CompletableFuture<?>> pendingFutures;
    // Snapshot and clear under the lock, then complete outside it, so callbacks registered on the
    // futures do not run while the map is locked.
    synchronized (myPendingFutures) {
      pendingFutures = new ArrayList<>(myPendingFutures.keySet());
      myPendingFutures.clear();
    }

    for (CompletableFuture<?> future : pendingFutures) {
      // Callers waiting on these futures receive null as the result; futures already completed are
      // left unchanged.
      future.complete(null);
    }
  }

  /**
   * Returns a wrapper that updates pending-request state from server notifications before passing
   * each one on to the given client.
   */
  @NotNull
  public ClangClient spyOn(@NotNull ClangClient client) {
    return new ClangClientSpy(client);
  }

  /**
   * Returns a wrapper that records reparse requests and tracks returned futures before delegating
   * to the given server.
   */
  @NotNull
  public ClangServer spyOn(@NotNull ClangServer server) {
    return new ClangServerSpy(server);
  }

  private static class BannedNotification extends Notification {
    private BannedNotification(@NotNull List<String> banned) {
      super("System Messages", "Clang daemon black list",
            "The following files were banned because most likely one of them cause server crash.\n" + banned,
            NotificationType.INFORMATION);
    }
  }

  /**
   * One outstanding reparse of a document version, with flags for each kind of result that has
   * arrived since.
   */
  private static class PendingReparse {
    @NotNull
    public final String url;
    public final int version;
    public final boolean waitForClangTidy;
    public final boolean waitForClangNamehints;

    public boolean myCompilerDiagsArrived = false;
    public boolean myClionTidyArrived = false;
    public boolean myClangTidyArrived = false;
    public boolean myClangNamehintArrived = false;

    PendingReparse(@NotNull String url, int version, boolean waitForClangTidy,
                   boolean waitForClangNamehints) {
      this.url = url;
      this.version = version;
      this.waitForClangTidy = waitForClangTidy;
      this.waitForClangNamehints = waitForClangNamehints;
    }

    /**
     * True when tidy was requested and compiler diagnostics have arrived. It decides removal in
     * clionPublishDiagnostics and picks the tidy crash event.
     */
    public boolean isWaitingForClangTidy() {
      return (waitForClangTidy && myCompilerDiagsArrived);
    }

    public boolean isWaitingForClangNamehints() {
      return (waitForClangNamehints && myClangNamehintArrived);
    }

    public void setCompilerDiagsArrived(boolean compilerDiagsArrived) {
      myCompilerDiagsArrived = compilerDiagsArrived;
    }

    public void setClionTidyArrived(boolean clionTidyArrived) {
      myClionTidyArrived = clionTidyArrived;
    }

    public void setClangTidyArrived(boolean clangTidyArrived) {
      myClangTidyArrived = clangTidyArrived;
    }

    public void setClangNamehintArrived(boolean clangNamehintArrived) {
      myClangNamehintArrived = clangNamehintArrived;
    }

    /**
     * Used in the internal crash log, one line per pending file.
     */
    public String displayText() {
      return url + ", compilerDiagsArrived=" + myCompilerDiagsArrived +
             ", clionTidyArrived=" + myClionTidyArrived +
             ", clangTidyArrived=" + myClangTidyArrived +
             ", clangNamehintArrived=" + myClangNamehintArrived;
    }
  }

  private class ClangClientSpy extends ClangClientAdapter {
    ClangClientSpy(@NotNull ClangClient delegate) {
      super(delegate);
    }

    @Override
    public void clionPublishDiagnostics(@NotNull ClionPublishDiagnosticsParams diagnostics) {
      synchronized (myPendingRequests) {
        PendingReparse request = myPendingRequests.get(diagnostics.getUri());
        // The version check ignores results for an older version than requested. With version 5
        // pending, diagnostics for 4 are skipped, while 5 or later count.
        if (request != null && request.version <= diagnostics.getVersion()) {
          request.setCompilerDiagsArrived(true);
          // Since the flag was just set, this removes the entry only when the reparse did not ask
          // for clang-tidy. Otherwise it stays until tidy diagnostics arrive.
          if (!request.isWaitingForClangTidy()) {
            myPendingRequests.remove(diagnostics.getUri());
          }
        }
      }
      // Bookkeeping happens first, then the notification is forwarded unchanged.
      super.clionPublishDiagnostics(diagnostics);
    }

    @Override
    public void clionPublishOurTidyDiagnostics(@NotNull ClionPublishTidyDiagnosticsParams diagnostics) {
      synchronized (myPendingRequests) {
        PendingReparse request = myPendingRequests.get(diagnostics.getUri());
        if (request != null && request.version <= diagnostics.getVersion()) {
          // Only marks the flag; the entry stays pending.
          request.setClionTidyArrived(true);
        }
      }
      super.clionPublishOurTidyDiagnostics(diagnostics);
    }

    @Override
    public void clionPublishTidyDiagnostics(@NotNull ClionPublishTidyDiagnosticsParams diagnostics) {
      synchronized (myPendingRequests) {
        PendingReparse request = myPendingRequests.get(diagnostics.getUri());
        if (request != null && request.version <= diagnostics.getVersion()) {
          request.setClangTidyArrived(true);
          // Tidy diagnostics end the request regardless of the other flags.
          myPendingRequests.remove(diagnostics.getUri());
        }
      }
      super.clionPublishTidyDiagnostics(diagnostics);
    }

    @Override
    public void clionPublishNamehints(@NotNull ClionPublishNamehintParams nameHints) {
      synchronized (myPendingRequests) {
        PendingReparse request = myPendingRequests.get(nameHints.getUri());
        if (request != null && request.version <= nameHints.getVersion()) {
          request.setClangNamehintArrived(true);
          // Name hints also end the request.
          myPendingRequests.remove(nameHints.getUri());
        }
      }
      super.clionPublishNamehints(nameHints);
    }
  }

  private class ClangServerSpy extends ClangServerAdapter {

    @NotNull
    private final TextDocumentServiceSpy myTextDocumentService;

    ClangServerSpy(@NotNull ClangServer delegate) {
      super(delegate);

      // Wrapped once here, so getTextDocumentService always returns the same tracking wrapper.
      myTextDocumentService = new TextDocumentServiceSpy(delegate.getTextDocumentService());
    }

    @Override
    public void clionReparse(ClionReparseTextDocumentParams params) {
      synchronized (myPendingRequests) {
        String uri = params.getTextDocument().getUri();
        int version = params.getTextDocument().getVersion();

        // Removing before putting moves the URI to the end of the insertion order. It also
        // replaces any older request, resetting its arrival flags.
        myPendingRequests.remove(uri);
        // Tidy and namehint waits are recorded only when the corresponding options are present.
        myPendingRequests.put(uri, new PendingReparse(
          uri, version, params.getClangTidyOptions() != null, params.getClangNamehintOptions() != null
        ));
      }
      super.clionReparse(params);
    }

    @Override
    public CompletableFuture<List<? extends SymbolInformation>> clionDefinition(TextDocumentPositionParams position) {
      // Requests that return futures are registered, so completePendingFutures can finish them.
      return trackFuture(super.clionDefinition(position));
    }

    @Override
    public CompletableFuture<String> clionDumpAST(TextDocumentPositionParams position) {
      return trackFuture(super.clionDumpAST(position));
    }

    @Override
    public CompletableFuture<String> clionClangFormatConfiguration(TextDocumentPositionParams document) {
      return trackFuture(super.clionClangFormatConfiguration(document));
    }

    @Override
    public CompletableFuture<ClionFileStats> clionRequestTimingsStat(TextDocumentIdentifier document) {
      return trackFuture(super.clionRequestTimingsStat(document));
    }

    @Override
    public CompletableFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> clionCompletion(CompletionParams position) {
      return trackFuture(super.clionCompletion(position));
    }

    @Override
    public TextDocumentService getTextDocumentService() {
      return myTextDocumentService;
    }

    private <T> CompletableFuture<T> trackFuture(@NotNull CompletableFuture<T> response) {
      boolean warnThresholdExceeded = false;
      synchronized (myPendingFutures) {
        // When the map is full, all tracked entries are dropped rather than the new one.
        if (myPendingFutures.size() >= PENDING_FUTURES_THRESHOLD) {
          warnThresholdExceeded = true;
          myPendingFutures.clear();
        }

        myPendingFutures.put(response, true);
      }

      response.thenAccept((res) -> {
        synchronized (myPendingFutures) {
          myPendingFutures.remove(response);
        }
      });

      // Logged after the lock is released.
      if (warnThresholdExceeded) {
        LOG.warn("Exceeded amount of tracked requests (" + PENDING_FUTURES_THRESHOLD + "), clearing pending requests");
      }

      // The same future is returned, so callers see the server result or the null from
      // completePendingFutures directly.
      return response;
    }

    private class TextDocumentServiceSpy extends TextDocumentServiceAdapter {
      private TextDocumentServiceSpy(@NotNull TextDocumentService delegate) {
        super(delegate);
      }

      /**
       * Only these two formatting requests of the text document service are tracked.
       */
      @Override
      public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
        return trackFuture(super.rangeFormatting(params));
      }

      @Override
      public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
        return trackFuture(super.onTypeFormatting(params));
      }
    }
  }
}
