/*
 * Watches traffic to and from a Clang language server so that, when the server fails, the handler
 * can tell which files and features were in flight and react to it. ClangServerSpy and
 * ClangClientSpy wrap the server and the client. Outgoing reparses and requests are recorded in a
 * shared PendingInteractions registry under increasing cookies, and incoming publish notifications
 * mark each parse stage as arrived until the parse drops out. onServerFailure drains that registry
 * and keeps the oldest parse and the earliest request per file. It then sends a crash report on a
 * single static background thread and counts failures per file in a five-minute cache that
 * isBanned reads. It may also switch off a feature blamed for repeated crashes, with a
 * notification that offers to undo it.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.util.BackgroundTaskUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ConcurrencyUtil;
import com.jetbrains.cidr.lang.daemon.ClangdBundle;
import com.jetbrains.cidr.lang.daemon.clang.ClangDebugLevel;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangDaemonNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangdBridge;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionItem;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionList;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.ClangDaemonContext;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client.ClangClient;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client.ClangClientAdapter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionCheckPreprocessedCaseParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClangPreprocessParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionClangPreprocessResult;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionDocumentRangeFormattingParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionSymbolInformation;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionWorkspaceSymbolParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangdInlayHint;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionCancelParseParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionDidCloseTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionDidDeleteTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionFileStats;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionMemoryUsageInfo;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDFAInputsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishHighlightingsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishTidyDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionReparseTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionWantDiagnostics;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.InlayHintsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.reports.ClangCrashReporter;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.reports.ClangCrashReporterImpl;
import com.jetbrains.cidr.lang.daemon.clang.clangd.navigationLight.ClangLightSymbolInfoResponse;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings;
import com.jetbrains.cidr.lang.highlighting.ClangBracketMatchResult;
import com.jetbrains.cidr.lang.inspections.OCInspectionUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DocumentOnTypeFormattingParams;
import org.eclipse.lsp4j.DocumentRangeFormattingParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each handler keeps its own registry, counters and per-file failure cache. The reporter flag and
 * executor are static, so every instance shares them.
 */
public class ClangCrashHandler {
  /**
   * Project user-data key that lets a project supply its own reporter; getCrashReporter falls back
   * to the default implementation when nothing is stored under it.
   */
  public static final Key<ClangCrashReporter> CRASH_REPORTER_KEY = Key.create("CLANG_CRASH_REPORTER");

  private static final Logger LOG = Logger.getInstance(ClangCrashHandler.class);

  /**
   * Number of recent crashes charged to a file before isBanned returns true for it. Several
   * ActionType entries also use it as their per-feature crash count.
   */
  private static final int FAILURES_THRESHOLD = 2;

  /**
   * Cap on tracked request futures: trackFuture drops the whole map once it already holds this
   * many (4096) entries.
   */
  private static final int PENDING_FUTURES_THRESHOLD = 4 * 1024;
  /**
   * Five minutes. After a feature is disabled, further crashes blamed on it within this window
   * make no new disable attempt.
   */
  private static final long DONT_NOTIFY_CRASH_INTERVAL_MS = 5 * 60 * 1000L;

  /**
   * Lets at most one crash report be produced at a time across all handlers. A crash that arrives
   * while a report is running gets no report of its own; it is not queued.
   */
  private static final @NotNull AtomicBoolean ourCrashReporterRunning = new AtomicBoolean(false);
  /**
   * Runs report tasks off the failing thread, one at a time.
   */
  private static final @NotNull ExecutorService ourCrashReporterService = ConcurrencyUtil.newSingleThreadExecutor("Clang crash reporter");

  /**
   * Time at which each action type was last disabled. It is written only when a disabler succeeds,
   * so it throttles repeat disables, not reports.
   */
  private final @NotNull Map<ActionType, Long> myCrashReport2Timestamp = new HashMap<>();
  /**
   * Crash count per blamed action type since it was last disabled; a successful disable resets it
   * to zero.
   */
  private final @NotNull Map<ActionType, Integer> myCrashReason2Counter = new HashMap<>();
  private final @NotNull ClangDaemonContext myContext;
  private final @NotNull ClangCrashReporter myReporter;

  private final @NotNull PendingInteractions myPendingInteractions;
  /**
   * Maps a URI to the number of crashes charged to it. Entries expire five minutes after their
   * last write, so a file stops being banned after five minutes without a new charged crash.
   */
  private final @NotNull Cache<String, Integer> myTrackedFailures;
  /**
   * Shared source of increasing cookies for parses and requests. A smaller cookie means the
   * interaction was registered earlier, which onServerFailure uses to pick the first request per
   * file.
   */
  private final @NotNull AtomicInteger myCookieGenerator;
  /**
   * Incremented by each onServerFailure call and read by hadCrashes and printStats; the stop
   * counter below is its counterpart for onServerStop.
   */
  private final @NotNull AtomicInteger myNumOfCrashes;
  private final @NotNull AtomicInteger myNumOfStops;

  public ClangCrashHandler(@NotNull ClangDaemonContext context) {
    myReporter = new ClangCrashReporterImpl();
    myPendingInteractions = new PendingInteractions();
    // expireAfterWrite means each put in updatedCrashTracker restarts the five-minute timer for
    // that URI.
    myTrackedFailures = CacheBuilder.newBuilder().expireAfterWrite(5, TimeUnit.MINUTES).build();
    myCookieGenerator = new AtomicInteger(0);
    myNumOfCrashes = new AtomicInteger(0);
    myNumOfStops = new AtomicInteger(0);

    myContext = context;
  }

  public boolean hadCrashes() {
    return myNumOfCrashes.get() > 0;
  }

  /**
   * Returns true if specified file shall be treated as "banned",
   * i.e. the server has crashed on it too many times recently.
   */
  public boolean isBanned(@NotNull String url) {
    // Only URLs the converter accepts are checked; any other URL is never banned. The URL is
    // turned into a URI because the tracker is keyed by the URIs carried in server params.
    // Example: a file with two charged crashes in the last five minutes has count 2, which meets
    // FAILURES_THRESHOLD, so it is banned. With the registry flag off, nothing is banned.
    if (isBlacklistEnabled() && myContext.getUrlConverter().isAcceptable(url)) {
      final String uri = myContext.getUrlConverter().toUriFromUrl(url);
      final Integer numOfFailures = myTrackedFailures.getIfPresent(uri);
      return numOfFailures != null && numOfFailures >= FAILURES_THRESHOLD;
    }
    return false;
  }

  private static boolean isBlacklistEnabled() {
    // Registry flag that gates both banning and the notification listing newly banned files;
    // failure counts are still updated while it is off.
    return Registry.is("clion.clang.clangd.blacklist");
  }

  public boolean hasPendingInteractions() {
    // True while any reparse still waits for results or any tracked request future has not
    // completed.
    return !myPendingInteractions.empty();
  }

  public void onServerFailure() {
    // Counted first, so hadCrashes reflects this failure whatever the report step does.
    myNumOfCrashes.incrementAndGet();

    final List<PendingParse> pendingParses = new ArrayList<>();
    final List<PendingRequest> pendingRequests = new ArrayList<>();

    // The registry is read and emptied under its lock in one step. Afterwards every tracked future
    // is completed with null, so callers waiting on them receive a null result.
    myPendingInteractions.runAndClear((parses, futures) -> {
      // Pick only first reparse for each file.
      for (Map.Entry<String, SortedMap<Integer, PendingParse>> uriAndParses : parses.entrySet()) {
        final SortedMap<Integer, PendingParse> parsesPerUri = uriAndParses.getValue();

        // File versions are sorted in ascending order, so first -> oldest version.
        if (!parsesPerUri.isEmpty()) {
          // Only this one parse per file is blamed; newer versions of the same file queued behind
          // it are dropped.
          pendingParses.add(parsesPerUri.values().iterator().next());
        }
      }

      // Pick only first request for each file.
      final Map<String, PendingRequest> uriToFirstRequest = new HashMap<>();
      for (PendingRequest request : futures.values()) {
        // computeIfAbsent stores the first request seen for the URI. Requests without a URI share
        // the HashMap's null key, so at most one of them is kept. The identity map iterates in no
        // fixed order, hence the cookie comparison. Example: cookies 7 then 3 for the same file: 7
        // is stored first, 3 is before 7, so 3 replaces it.
        PendingRequest existing = uriToFirstRequest.computeIfAbsent(request.uri, u -> request);
        if (existing != request && request.before(existing)) {
          // Put the one with the smaller cookie.
          uriToFirstRequest.put(request.uri, request);
        }
      }
      pendingRequests.addAll(uriToFirstRequest.values());
    });

    // The report is produced first, then the per-file counters are updated from the same lists;
    // both use only the copies taken above.
    reportCrash(pendingParses, pendingRequests);

    List<String> newBannedFiles = updatedCrashTracker(pendingParses, pendingRequests);

    // Only files that reached the threshold with this very crash are listed. The message also
    // needs the blacklist flag and a warn-or-higher debug level.
    if (!newBannedFiles.isEmpty()) {
      if (isBlacklistEnabled() && ClangDebugLevel.isWarnOrMore()) {
        Notifications.Bus.notify(new ClangDaemonNotification(ClangdBundle.message("language.cpp.clangd.blacklist.description", newBannedFiles), NotificationType.INFORMATION), myContext.getProject());
      }
    }
  }

  void reportCrash(@NotNull List<PendingParse> pendingParses,
                   @NotNull List<PendingRequest> pendingRequests) {
    // The total crash counter is logged for every failure, indexer ones included.
    CLangdCrashCollector.TOTAL.log();
    // In an indexer context the crash is only charged to INDEXER, whose disabler may turn off
    // module use in the indexer. No report is sent on this path.
    if (myContext.isAnyIndexer()) {
      processCrashReason(ActionType.INDEXER);
      return;
    }

    // Skips the report if another one is in progress in any handler. The flag is cleared in the
    // task's finally block, or in the catch below when submission throws.
    if (!ourCrashReporterRunning.compareAndSet(false, true)) {
      return;
    }

    try {
      ourCrashReporterService.execute(() -> {
        try {
          // Runs the report under a progress indicator tied to the context's disposal.
          BackgroundTaskUtil.runUnderDisposeAwareIndicator(myContext,
                                                   () -> {
                                                     final String title =
                                                       myContext.isAnyIndexer()
                                                       ? ClangdBundle.message("language.cpp.clangd.indexer.crash.message.simple")
                                                       : ClangdBundle.message("language.cpp.clangd.crash.message.simple");
                                                     final String message = getCrashMessage(title, pendingParses, pendingRequests);

                                                     ClangCrashReporter crashReporter = getCrashReporter();
                                                     // The context is read again on the reporter thread.
                                                     // For an indexer the report carries no file list and
                                                     // nothing is investigated.
                                                     if (myContext.isAnyIndexer()) {
                                                       crashReporter.report(myContext, message, null);
                                                     }
                                                     else {
                                                       // Candidate files are computed before
                                                       // investigateCrash runs, and the report carries that
                                                       // candidate list.
                                                       Set<String> filesCausedCrash = getCandidatesCausedCrash(pendingParses,
                                                                                                               pendingRequests);
                                                       // investigateCrash, and the processCrashReason calls
                                                       // it makes, run on the reporter thread here, while
                                                       // the indexer branch above calls processCrashReason
                                                       // on the failing thread.
                                                       investigateCrash(pendingParses, pendingRequests);
                                                       crashReporter.report(myContext, message, filesCausedCrash.stream().toList());
                                                     }
                                                   });
        }
        finally {
          // Cleared only after the task ends, so a crash that arrives while the report is being
          // produced gets no report.
          ourCrashReporterRunning.set(false);
        }
      });
    }
    catch (Throwable ignore) {
      // If submission throws, for example with a rejected execution, the flag is reset so later
      // crashes can still report.
      ourCrashReporterRunning.set(false);
    }
  }


  private void investigateCrash(@NotNull List<PendingParse> pendingParses,
                                @NotNull List<PendingRequest> pendingRequests) {
    if (pendingParses.isEmpty() && pendingRequests.isEmpty()) return;
    // A set, so each action type is processed at most once per crash even when several parses or
    // requests point at it. Example: two pending parses both stuck at HIGHLIGHTINGS add one count,
    // not two.
    final Set<ActionType> crashReasons = EnumSet.noneOf(ActionType.class);

    for (PendingParse parse : pendingParses) {
      // A parse blames the first stage whose result has not arrived; null means every stage
      // finished and the parse is not blamed.
      final ActionType crashReason = parse.getWhomToBlame();
      if (crashReason != null) {
        crashReasons.add(crashReason);
      }
    }

    for (PendingRequest pendingReq : pendingRequests) {
      final RequestType type = pendingReq.type;
      // Only dangerous request types that carry an action type contribute; in RequestType that is
      // INLAY_HINTS alone.
      if (type.isDangerous() && type.myActionType != null) {
        crashReasons.add(type.myActionType);
      }
    }

    for (ActionType whatCrashed : crashReasons) {
      processCrashReason(whatCrashed);
    }
  }

  private void processCrashReason(@NotNull ActionType whatCrashed) {
    // The counter grows on every call, including calls that the time window below cuts short.
    final int crashCounter = myCrashReason2Counter.merge(whatCrashed, 1, Integer::sum);
    // Telemetry is logged only for the tidy and inlay-hint reasons; other reasons fall through the
    // switch with no log.
    switch (whatCrashed) {
      case CLANG_TIDY:
      case CLION_CLANG_TIDY:
        CLangdCrashCollector.TIDY.log();
        break;
      case INLAY_HINTS:
        CLangdCrashCollector.NAME_HINTS.log();
        break;
    }

    final Long lastReportTs = myCrashReport2Timestamp.get(whatCrashed);
    final long currentTs = System.currentTimeMillis();
    // With no earlier disable the gap is Long.MAX_VALUE, so the window check always passes.
    final long timeSinceLastReport = lastReportTs != null ? currentTs - lastReportTs : Long.MAX_VALUE;

    if (timeSinceLastReport < DONT_NOTIFY_CRASH_INTERVAL_MS) return;

    // Types with a null supplier (PARSING, HIGHLIGHTINGS, DFA_INPUT) are only counted, never
    // disabled. Example for INLAY_HINTS with threshold 2: the first crash leaves the counter at 1
    // and nothing happens. The second reaches 2 and, if hints are on, turns them off, resets the
    // counter and stamps the time. CLION_CLANG_TIDY and CLANG_TIDY have threshold 1, so their
    // first blamed crash already tries to disable.
    if (crashCounter >= whatCrashed.beforeDisableCrashCount &&
        whatCrashed.disablerSupplier != null) {
      final ActionDisabler disabler = whatCrashed.disablerSupplier.get();
      // When disable returns false because the feature is already off, counter and timestamp stay
      // as they are, so each later blamed crash tries again.
      if (disabler.disable(myContext.getProject())) {
        // The rollback closure reuses this disabler instance to switch the feature back on for the
        // project of the click event.
        notifyDisabled(ClangdBundle.message(whatCrashed.nameKey), (project) -> {
          disabler.enableBack(project);
        });
        // Ok, disabled, reset the counters.
        myCrashReport2Timestamp.put(whatCrashed, currentTs);
        myCrashReason2Counter.put(whatCrashed, 0);
      }
    }
  }

  private @NotNull ClangCrashReporter getCrashReporter() {
    // A reporter stored on the project takes precedence over the default one built in the
    // constructor.
    final ClangCrashReporter crashReporter = myContext.getProject().getUserData(CRASH_REPORTER_KEY);
    return crashReporter != null ? crashReporter : myReporter;
  }

  /**
   * Both actions expire the notification. Only the rollback action re-enables the feature, and
   * only when the click event carries a project.
   */
  static private void notifyDisabled(@NotNull @Nls String what, @NotNull Consumer<Project> rollback) {
    final NotificationAction keepDisabledAction = new NotificationAction(ClangdBundle.message("language.cpp.clangd.disable.keep")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
      }
    };
    final NotificationAction rollbackAction = new NotificationAction(ClangdBundle.message("language.cpp.clangd.disable.rollback")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e, @NotNull Notification notification) {
        notification.expire();
        final Project project = e.getProject();
        if (project != null) {
          rollback.accept(project);
        }
      }
    };

    // Uses group id "Clangd Crashed" with a title and text built from the localized feature name.
    final Notification notification = new Notification(
      "Clangd Crashed",
      ClangdBundle.message("language.cpp.clangd.disable.title", what),
      ClangdBundle.message("language.cpp.clangd.disable.message", what),
      NotificationType.INFORMATION
    );
    notification.addAction(keepDisabledAction);
    notification.addAction(rollbackAction);

    Notifications.Bus.notify(notification);
  }

  /**
   * Takes the set of files that "caused" the crash and updates trackers. Returns back list of files that become "banned"
   * after this update.
   */
  private @NotNull List<String> updatedCrashTracker(@NotNull List<PendingParse> pendingParses,
                                                    @NotNull List<PendingRequest> pendingRequests) {
    // Files blamed by pending parses and by dangerous requests are counted first.
    final Set<String> filesCausedCrash = getCandidatesCausedCrash(pendingParses, pendingRequests);
    if (filesCausedCrash.isEmpty()) {
      // Every pending parse contributes its URI, so an empty set implies there are no parses. The
      // fallback then charges every pending request that has a URI, dangerous or not.
      assert pendingParses.isEmpty() : "Why there are no affected files, if there are pending parses?";

      // Fall back to the files of all pending requests.
      for (PendingRequest pendingRequest : pendingRequests) {
        if (pendingRequest.uri != null) {
          filesCausedCrash.add(pendingRequest.uri);
        }
      }
    }

    final List<String> newBannedFiles = new ArrayList<>();

    // The read-increment-write is done under the cache's monitor, so two concurrent calls here
    // cannot both read the same old count.
    synchronized (myTrackedFailures) {
      for (String uri : filesCausedCrash) {
        Integer numOfFailures = myTrackedFailures.getIfPresent(uri);
        numOfFailures = numOfFailures != null ? numOfFailures + 1 : 1;

        myTrackedFailures.put(uri, numOfFailures);

        // Uses equality, not >=, so a file is reported as newly banned only on the crash that
        // takes it from 1 to 2. Example: a third crash makes the count 3, which leaves the file
        // banned but does not report it again. Once the entry expires, counting restarts at 1.
        if (numOfFailures == FAILURES_THRESHOLD) {
          newBannedFiles.add(uri);
        }
      }
    }
    return newBannedFiles;
  }

  public void onServerStop() {
    // A normal stop is counted apart from crashes; it discards tracking without reporting or
    // blaming anything.
    myNumOfStops.incrementAndGet();
    myPendingInteractions.clear();
  }

  private static @NotNull String getCrashMessage(@NotNull String title,
                                                @NotNull List<PendingParse> pendingParses,
                                                @NotNull List<PendingRequest> pendingRequests) {
    // Each section appears only when its list is non-empty, with one entry per line. Example: one
    // parse and no requests gives the title, a newline, the parse section and a trailing newline.
    final String pendingParsesText = !pendingParses.isEmpty() ? ClangdBundle.message("language.cpp.clangd.crash.parses.message", pendingParses.stream().map(r -> r.displayText()).collect(Collectors.joining("\n"))) + "\n" : "";
    final String pendingRequestsText = !pendingRequests.isEmpty() ? ClangdBundle.message("language.cpp.clangd.crash.requests.message", pendingRequests.stream().map(r -> r.displayText()).collect(Collectors.joining("\n"))) : "";
    return title + "\n" + pendingParsesText + pendingRequestsText;
  }

  private static @NotNull Set<String> getCandidatesCausedCrash(@NotNull List<PendingParse> pendingParses,
                                                               @NotNull List<PendingRequest> pendingRequests) {
    // Builds the union of pending-parse URIs and the URIs of dangerous requests; requests without
    // a URI are skipped.
    final Set<String> candidates = new HashSet<>();
    for (PendingParse pendingParse : pendingParses) {
      candidates.add(pendingParse.uri);
    }

    for (PendingRequest pendingRequest : pendingRequests) {
      if (pendingRequest.uri == null) continue;
      if (pendingRequest.type.isDangerous()) {
        // Only dangerous requests are suspected.
        candidates.add(pendingRequest.uri);
      }
    }
    return candidates;
  }

  public @NotNull
  ClangClient spyOn(@NotNull ClangClient client) {
    // Tracking works only if the returned wrapper is the client actually used for incoming
    // traffic.
    return new ClangClientSpy(client);
  }

  public @NotNull ClangServer spyOn(@NotNull ClangServer server) {
    // Likewise, requests are tracked only when they go through the returned wrapper, not the raw
    // server.
    return new ClangServerSpy(server);
  }

  public @NonNls @NotNull String printStats(@NonNls @NotNull String linePrefix) {
    // Crash and stop counts come first, followed by the registry's own statistics with the same
    // line prefix.
    return linePrefix + "num of crashes = " + myNumOfCrashes.get() + "\n" +
           linePrefix + "num of stops = " + myNumOfStops.get() + "\n" +
           myPendingInteractions.printStats(linePrefix);
  }

  /**
   * Each publish notification looks up the pending parse by URI and version and completes the
   * matching stage as ARRIVED before forwarding to the delegate.
   */
  private class ClangClientSpy extends ClangClientAdapter {
    ClangClientSpy(@NotNull ClangClient delegate) {
      super(delegate);
    }

    @Override
    public void clionPublishDiagnostics(@NotNull ClionPublishDiagnosticsParams diagnostics) {
      // Notifications for versions that are not tracked (never registered, cancelled, or already
      // fully arrived) find nothing and are only forwarded. Completing an already completed stage
      // has no effect. When the last of the six stages completes, the allOf callback in
      // PendingParse removes the parse.
      final PendingParse pendingParse = myPendingInteractions.findPendingParse(diagnostics.getUri(), diagnostics.getVersion());
      if (pendingParse != null) {
        pendingParse.compilerDiagsState.complete(PendingParse.ResultState.ARRIVED);
      }
      super.clionPublishDiagnostics(diagnostics);
    }

    @Override
    public void clionPublishHighlightings(@NotNull ClionPublishHighlightingsParams highlightings) {
      final PendingParse pendingParse = myPendingInteractions.findPendingParse(highlightings.getUri(), highlightings.getVersion());
      if (pendingParse != null) {
        pendingParse.highlightingsState.complete(PendingParse.ResultState.ARRIVED);
      }
      super.clionPublishHighlightings(highlightings);
    }

    @Override
    public void clionPublishDFAInputTuples(@NotNull ClionPublishDFAInputsParams input) {
      final PendingParse pendingParse = myPendingInteractions.findPendingParse(input.getUri(), input.getVersion());
      if (pendingParse != null) {
        pendingParse.DFAInputState.complete(PendingParse.ResultState.ARRIVED);
      }
      super.clionPublishDFAInputTuples(input);
    }

    @Override
    public void clionPublishOurTidyDiagnostics(@NotNull ClionPublishTidyDiagnosticsParams diagnostics) {
      final PendingParse pendingParse = myPendingInteractions.findPendingParse(diagnostics.getUri(), diagnostics.getVersion());
      if (pendingParse != null) {
        pendingParse.CLionClangTidyState.complete(PendingParse.ResultState.ARRIVED);
      }
      super.clionPublishOurTidyDiagnostics(diagnostics);
    }

    @Override
    public void clionPublishTidyDiagnostics(@NotNull ClionPublishTidyDiagnosticsParams diagnostics) {
      final PendingParse pendingParse = myPendingInteractions.findPendingParse(diagnostics.getUri(), diagnostics.getVersion());
      if (pendingParse != null) {
        pendingParse.clangTidyState.complete(PendingParse.ResultState.ARRIVED);
      }
      super.clionPublishTidyDiagnostics(diagnostics);
    }

    @Override
    public void clionPublishClazyDiagnostics(@NotNull ClionPublishDiagnosticsParams diagnostics) {
      final PendingParse pendingParse = myPendingInteractions.findPendingParse(diagnostics.getUri(), diagnostics.getVersion());
      if (pendingParse != null) {
        pendingParse.clazyState.complete(PendingParse.ResultState.ARRIVED);
      }
      super.clionPublishClazyDiagnostics(diagnostics);
    }
  }

  /**
   * Reparses register a PendingParse; close, delete and cancel drop it. Each request method hands
   * the delegate's future to trackFuture under a fresh cookie.
   */
  private class ClangServerSpy extends ClangServerAdapter {
    private final @NotNull TextDocumentServiceSpy myTextDocumentService;

    ClangServerSpy(@NotNull ClangServer delegate) {
      super(delegate);
      // The text document service is wrapped once here, and getTextDocumentService returns that
      // wrapper so formatting calls made through it are tracked too.
      myTextDocumentService = new TextDocumentServiceSpy(delegate.getTextDocumentService());
    }

    @Override
    public void clionReparse(@NotNull ClionReparseTextDocumentParams params) {
      // Registered before forwarding, so a notification that arrives quickly for this version can
      // already find the parse.
      myPendingInteractions.addPendingParse(myCookieGenerator.incrementAndGet(), params);
      super.clionReparse(params);
    }

    @Override
    public void clionDidClose(@NotNull ClionDidCloseTextDocumentParams params) {
      // removePendingParses drops this version and every older one for the file.
      myPendingInteractions.removePendingParses(params.getTextDocument().getUri(), params.getVersion());
      super.clionDidClose(params);
    }

    @Override
    public void clionDidDelete(@NotNull ClionDidDeleteTextDocumentParams params) {
      myPendingInteractions.removePendingParses(params.getTextDocument().getUri(), params.getVersion());
      super.clionDidDelete(params);
    }

    @Override
    public void clionCancelParse(ClionCancelParseParams params) {
      assert params != null;
      String uri = params.getUri();
      int version = params.getVersion();
      // Only the exact cancelled version is dropped; other versions of the file stay tracked.
      myPendingInteractions.removePendingParse(uri, version);

      super.clionCancelParse(params);
    }

    @Override
    public @NotNull CompletableFuture<List<? extends SymbolInformation>> clionDefinition(@NotNull TextDocumentPositionParams position) {
      // Definition requests keep their position, so the crash message shows file, line and
      // character.
      return myPendingInteractions.trackFuture(super.clionDefinition(position),
                                               new PendingDefinitionRequest(myCookieGenerator.incrementAndGet(), position));
    }

    @Override
    public @NotNull CompletableFuture<List<ClangdInlayHint>> clangdInlayHints(@NotNull InlayHintsParams params) {
      return myPendingInteractions.trackFuture(super.clangdInlayHints(params),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.INLAY_HINTS, params.getTextDocument().getUri()));
    }

    @Override
    public @NotNull CompletableFuture<ClangBracketMatchResult> clionMatchAngleBracket(@NotNull TextDocumentPositionParams position) {
      return myPendingInteractions.trackFuture(super.clionMatchAngleBracket(position),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.MATCH_ANGLE_BRACKETS, position.getTextDocument().getUri()));
    }

    @Override
    public @NotNull CompletableFuture<List<Range>> clionMatchPP(@NotNull TextDocumentPositionParams position) {
      // The position string is stored as the description and shown in the crash message.
      return myPendingInteractions.trackFuture(super.clionMatchPP(position),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.MATCH_PP, position.getTextDocument().getUri(), position.getPosition().toString()));
    }

    @Override
    public @NotNull CompletableFuture<String> clionDumpAST(@NotNull TextDocumentPositionParams position) {
      return myPendingInteractions.trackFuture(super.clionDumpAST(position),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.DUMP_AST, position.getTextDocument().getUri()));
    }

    @Override
    public @NotNull CompletableFuture<List<CLionSymbolInformation>> clionWorkspaceSymbol(@Nullable CLionWorkspaceSymbolParams params) {
      return myPendingInteractions.trackFuture(super.clionWorkspaceSymbol(params),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.CLION_SYMBOL, null));
    }

    @Override
    public @NotNull CompletableFuture<String> clionDumpTokens(@NotNull TextDocumentPositionParams position) {
      return myPendingInteractions.trackFuture(super.clionDumpTokens(position),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.DUMP_TOKENS, position.getTextDocument().getUri()));
    }

    @Override
    public @NotNull CompletableFuture<String> clionRequestServerState() {
      return myPendingInteractions.trackFuture(super.clionRequestServerState(),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.REQUEST_SERVER_STATE, null));
    }

    @Override
    public @NotNull CompletableFuture<ClionMemoryUsageInfo> clionDebugDumpMemoryStat() {
      return myPendingInteractions.trackFuture(super.clionDebugDumpMemoryStat(),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.DUMP_MEMORY_STAT, null));
    }

    @Override
    public @NotNull CompletableFuture<ClionPublishDiagnosticsParams> clionCheckPreprocessedCase(@Nullable CLionCheckPreprocessedCaseParams params) {
      return myPendingInteractions.trackFuture(super.clionCheckPreprocessedCase(params),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.CHECK_CRASH, null));
    }

    @Override
    public @NotNull CompletableFuture<String> clionClangFormatConfiguration(TextDocumentPositionParams document) {
      return myPendingInteractions.trackFuture(super.clionClangFormatConfiguration(document),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.CLANGFORMAT_CONFIG, document.getTextDocument().getUri()));
    }

    @Override
    public @NotNull CompletableFuture<ClionFileStats> clionRequestTimingsStat(TextDocumentIdentifier document) {
      return myPendingInteractions.trackFuture(super.clionRequestTimingsStat(document),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.REQUEST_TIMINGS, document.getUri()));
    }

    @Override
    public @NotNull CompletableFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> clionCompletion(CompletionParams position) {
      // Completion requests keep their params, so the crash message can show the position.
      return myPendingInteractions.trackFuture(super.clionCompletion(position),
                                               new PendingCompletionRequest(myCookieGenerator.incrementAndGet(), position));
    }

    @Override
    public @NotNull CompletableFuture<List<? extends TextEdit>> clionRangeFormatting(@NotNull CLionDocumentRangeFormattingParams params) {
      return myPendingInteractions.trackFuture(super.clionRangeFormatting(params),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.RANGE_FORMAT, params.getTextDocument().getUri()));
    }

    @Override
    public @NotNull CompletableFuture<List<ClangLightSymbolInfoResponse>> clionLightIndex(@NotNull TextDocumentIdentifier params) {
      return myPendingInteractions.trackFuture(super.clionLightIndex(params),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.CLION_LIGHT_INDEX, params.getUri()));
    }

    @Override
    public @NotNull CompletableFuture<List<ClangCommandLineArgument>> clionParseCommandLine(ClangCommandLine commandLine) {
      return myPendingInteractions.trackFuture(super.clionParseCommandLine(commandLine),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.PARSE_COMMAND_LINE, null));
    }

    @Override
    public @NotNull CompletableFuture<CLionClangPreprocessResult> clionPreprocessFile(@NotNull CLionClangPreprocessParams params) {
      return myPendingInteractions.trackFuture(super.clionPreprocessFile(params),
                                               new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.PREPROCESS, params.getCompilationCommand().getUri()));
    }

    @Override
    public @NotNull TextDocumentService getTextDocumentService() {
      return myTextDocumentService;
    }

    /**
     * Tracks only range and on-type formatting requests made through the text document service.
     */
    private final class TextDocumentServiceSpy extends TextDocumentServiceAdapter {
      private TextDocumentServiceSpy(@NotNull TextDocumentService delegate) {
        super(delegate);
      }

      @Override
      public CompletableFuture<List<? extends TextEdit>> rangeFormatting(DocumentRangeFormattingParams params) {
        return myPendingInteractions.trackFuture(super.rangeFormatting(params),
                                                 new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.RANGE_FORMAT, params.getTextDocument().getUri()));
      }

      @Override
      public CompletableFuture<List<? extends TextEdit>> onTypeFormatting(DocumentOnTypeFormattingParams params) {
        // On-type formatting is not dangerous, so unlike range formatting it is charged to a file
        // only through the fallback in updatedCrashTracker.
        return myPendingInteractions.trackFuture(super.onTypeFormatting(params),
                                                 new PendingRequest(myCookieGenerator.incrementAndGet(), RequestType.ON_TYPE_FORMAT, params.getTextDocument().getUri()));
      }
    }

  }

  /**
   * The flag says whether a pending request of this type makes its file a crash suspect. The
   * optional action type lets investigateCrash count the crash against a feature that can be
   * disabled.
   */
  private enum RequestType {
    COMPLETION(true),
    INLAY_HINTS(true, ActionType.INLAY_HINTS),
    MATCH_PP(true),
    MATCH_ANGLE_BRACKETS(true),
    DEFINITION(true),
    DUMP_AST(false),
    DUMP_TOKENS(false),
    PARSE_COMMAND_LINE(false),
    CLANGFORMAT_CONFIG(false),
    REQUEST_TIMINGS(false),
    PREPROCESS(false),
    RANGE_FORMAT(true),
    ON_TYPE_FORMAT(false),
    DUMP_MEMORY_STAT(false),
    REQUEST_SERVER_STATE(false),
    CHECK_CRASH(true),
    CLION_SYMBOL(false),
    CLION_LIGHT_INDEX(false),
    ;

    final boolean myIsDangerous;
    final @Nullable ActionType myActionType;

    RequestType(boolean isDangerous) {
      this.myIsDangerous = isDangerous;
      this.myActionType = null;
    }

    RequestType(boolean isDangerous, @NotNull ActionType actionType) {
      this.myIsDangerous = isDangerous;
      this.myActionType = actionType;
    }

    boolean isDangerous() {
      return myIsDangerous;
    }
  }

  /**
   * myLock guards the registry of in-flight parses (URI to version to parse) and request futures.
   * A parse leaves when every expected result has arrived or when it is closed, deleted or
   * cancelled. A request leaves when its future completes. Both are dropped wholesale on failure
   * or stop.
   */
  private static class PendingInteractions {
    /**
     * Per-file limit: a file map holding more than this many versions is cleared before the next
     * version is added.
     */
    private static final int MAX_PENDING_SIZE = 1024;
    private final @NotNull Object myLock = new Object();
    private final @NotNull Map<String, SortedMap<Integer, PendingParse>> myPendingParses = new HashMap<>();
    /**
     * An identity map, so futures are matched by reference; the whenComplete removal uses the same
     * reference.
     */
    private final @NotNull IdentityHashMap<CompletableFuture<?>, PendingRequest> myPendingRequests = new IdentityHashMap<>();

    /**
     * The first counter is the peak number of versions pending for a single file, the second the
     * peak size of the request map. myPendingParsesNumber is the total across files, kept in step
     * by every add and remove so empty() needs no scan.
     */
    private int myMaxPendingParsesNumber = 0;
    private int myMaxPendingRequestsNumber = 0;
    private int myPendingParsesNumber = 0;

    void addPendingParse(int cookie, @NotNull ClionReparseTextDocumentParams params) {
      final String uri = params.getTextDocument().getUri();
      final int version = params.getTextDocument().getVersion();
      synchronized (myLock) {
        final Map<Integer, PendingParse> subMap = myPendingParses.computeIfAbsent(uri, u -> new TreeMap<>());

        // Example: with 1025 versions pending for one file, the next reparse clears that file's
        // map, recounts the total from all files, then adds itself.
        if (subMap.size() > MAX_PENDING_SIZE) {
          LOG.warn(
            "Blacklist: too many pending parses to track, clearing now.\n" +
            "The first request: " + subMap.values().iterator().next().displayText());
          subMap.clear();
          myPendingParsesNumber = myPendingParses
            .values()
            .stream()
            .map(versions -> versions.size())
            .reduce(0, Integer::sum);
        }

        final PendingParse pendingParse = new PendingParse(cookie, this, params);
        // A parse with no results to wait for is already complete and is not tracked.
        if (pendingParse.getWhomToBlame() != null && subMap.put(version, pendingParse) == null) {
          myPendingParsesNumber++;
        }
        // Peak measured for this one file, not across all files.
        myMaxPendingParsesNumber = Math.max(myMaxPendingParsesNumber, subMap.size());
      }
    }

    void removePendingParse(@NotNull String uri, int version) {
      synchronized (myLock) {
        final Map<Integer, PendingParse> versionsMap = myPendingParses.get(uri);
        if (versionsMap != null) {
          // The total drops only when an entry was really present, so repeated removals of one
          // version cannot push it below zero.
          if (versionsMap.remove(version) != null) {
            myPendingParsesNumber--;
          }
        }
      }

    }

    void removePendingParses(@NotNull String uri, int maxVersion) {
      synchronized (myLock) {
        final SortedMap<Integer, PendingParse> versionsMap = myPendingParses.get(uri);
        if (versionsMap != null) {
          // headMap is a view of keys strictly below maxVersion. The keys are copied before
          // removal, and maxVersion is added because headMap excludes it. Example: versions 3, 5
          // and 7 with maxVersion 5 remove 3 and 5, leaving 7.
          final HashSet<Integer> toDelete = new HashSet<>(versionsMap.headMap(maxVersion).keySet());
          toDelete.add(maxVersion);

          for (Integer version : toDelete) {
            if (versionsMap.remove(version) != null) {
              myPendingParsesNumber--;
            }
          }
        }
      }
    }

    @Nullable PendingParse findPendingParse(@NotNull String uri, int version) {
      synchronized (myLock) {
        final Map<Integer, PendingParse> subMap = myPendingParses.get(uri);
        // Returns null for an unknown file or version.
        return subMap != null ? subMap.get(version) : null;
      }
    }

    boolean empty() {
      synchronized (myLock) {
        // The total must never go below zero; the asserts catch a count that has drifted.
        assert myPendingParsesNumber >= 0 : "Pending parses number < 0?";
        return myPendingRequests.isEmpty() && myPendingParsesNumber == 0;
      }
    }

    /**
     * The consumer runs under the lock and sees the live maps. It must copy what it needs, since
     * both maps are cleared right after it returns.
     */
    void runAndClear(@NotNull BiConsumer<Map<String, SortedMap<Integer, PendingParse>>, Map<CompletableFuture<?>, PendingRequest>> consumer) {
      final List<CompletableFuture<?>> pendingFutures;
      synchronized (myLock) {
        pendingFutures = new ArrayList<>(myPendingRequests.keySet());
        consumer.accept(myPendingParses, myPendingRequests);
        myPendingParses.clear();
        myPendingRequests.clear();
        myPendingParsesNumber = 0;
      }

      // Completed outside the lock. Each future's whenComplete removal then finds the map already
      // empty.
      for (CompletableFuture<?> future : pendingFutures) {
        future.complete(null);
      }
    }

    /**
     * Same as runAndClear, without handing the maps to anyone first.
     */
    void clear() {
      final List<CompletableFuture<?>> pendingFutures;
      synchronized (myLock) {
        pendingFutures = new ArrayList<>(myPendingRequests.keySet());
        myPendingParses.clear();
        myPendingRequests.clear();
        myPendingParsesNumber = 0;
      }

      for (CompletableFuture<?> future : pendingFutures) {
        future.complete(null);
      }
    }

    <T> CompletableFuture<T> trackFuture(@NotNull CompletableFuture<T> response, @NotNull PendingRequest request) {
      // The warning is logged outside of the lock.
      boolean warnThresholdExceeded = false;

      synchronized (myLock) {
        // At the threshold the dropped futures are simply forgotten: they are not completed here,
        // and a later crash will not list them.
        if (myPendingRequests.size() >= PENDING_FUTURES_THRESHOLD) {
          warnThresholdExceeded = true;
          myPendingRequests.clear();
        }

        // The put comes before whenComplete is attached. If the response is already complete, the
        // callback runs at once and removes the entry just added.
        myPendingRequests.put(response, request);
        myMaxPendingRequestsNumber = Math.max(myMaxPendingRequestsNumber, myPendingRequests.size());
      }

      response.whenComplete((res, ex) -> {
        synchronized (myLock) {
          myPendingRequests.remove(response);
        }
      });

      if (warnThresholdExceeded) {
        LOG.warn("Exceeded amount of tracked requests (" + PENDING_FUTURES_THRESHOLD + "), clearing pending requests");
      }
      return response;
    }

    @NonNls
    @NotNull
    String printStats(@NonNls @NotNull String linePrefix) {
      synchronized (myLock) {
        // "seen files" counts every URI that ever got a version map, since emptied maps are not
        // removed; "pending files" counts those with at least one version left.
        return linePrefix + "seen files number = " + myPendingParses.size() + "\n" +
               linePrefix + "pending files number = " + myPendingParses.values().stream().filter(versions -> !versions.isEmpty()).count() + "\n" +
               linePrefix + "max pending versions number = " + myMaxPendingParsesNumber + "\n" +
               linePrefix + "pending requests number = " + myPendingRequests.size() + "\n" +
               linePrefix + "max pending requests number = " + myMaxPendingRequestsNumber + "\n";
      }
    }
  }

  /**
   * The cookie comes from the handler's shared counter at registration and is used only for
   * ordering.
   */
  private static class AbstractPending {
    public final int cookie;

    private AbstractPending(int cookie) {
      this.cookie = cookie;
    }

    boolean before(@NotNull AbstractPending other) {
      return this.cookie < other.cookie;
    }
  }
  /**
   * Tracks one reparse of one file version, with one future per result kind the server publishes.
   * Stages that were not requested are completed as NOT_REQUESTED at construction, so only
   * expected results are waited for.
   */
  private static class PendingParse extends AbstractPending {
    public final @NotNull String uri;
    public final int version;
    public final @NotNull CompletableFuture<ResultState> compilerDiagsState = new CompletableFuture<>();
    public final @NotNull CompletableFuture<ResultState> highlightingsState = new CompletableFuture<>();
    public final @NotNull CompletableFuture<ResultState> DFAInputState = new CompletableFuture<>();
    public final @NotNull CompletableFuture<ResultState> CLionClangTidyState = new CompletableFuture<>();
    public final @NotNull CompletableFuture<ResultState> clazyState = new CompletableFuture<>();
    public final @NotNull CompletableFuture<ResultState> clangTidyState = new CompletableFuture<>();

    @Nullable ActionType getWhomToBlame() {
      // Walks the stages in a fixed order and blames the first one not yet done. Example:
      // diagnostics arrived and highlightings are still waiting, so the result is HIGHLIGHTINGS
      // even if later stages are finished. When all six are done the result is null.
      ActionType guilty = ActionType.PARSING;

      if (compilerDiagsState.isDone()) {
        guilty = ActionType.HIGHLIGHTINGS;

        if (highlightingsState.isDone()) {
          guilty = ActionType.DFA_INPUT;
          if (DFAInputState.isDone()) {
            guilty = ActionType.CLION_CLANG_TIDY;
            if (CLionClangTidyState.isDone()) {
              guilty = ActionType.CLAZY;
              if (clazyState.isDone()) {
                guilty = ActionType.CLANG_TIDY;
                if (clangTidyState.isDone()) {
                  guilty = null;
                }
              }
            }
          }
        }
      }

      return guilty;
    }

    /**
     * ARRIVED is set by the client spy; NOT_REQUESTED is set here for stages the reparse did not
     * ask for.
     */
    enum ResultState {
      ARRIVED,
      NOT_REQUESTED
    }

    PendingParse(int cookie, @NotNull PendingInteractions parses, @NotNull ClionReparseTextDocumentParams params) {
      super(cookie);
      this.uri = params.getTextDocument().getUri();
      this.version = params.getTextDocument().getVersion();
      // Every stage requires wantDiagnostics to differ from No. With No, all six are NOT_REQUESTED
      // at once and getWhomToBlame returns null.
      if (!waitForCompilerDiags(params)) {
        compilerDiagsState.complete(ResultState.NOT_REQUESTED);
      }
      if (!waitForHighlightings(params)) {
        highlightingsState.complete(ResultState.NOT_REQUESTED);
      }
      if (!waitForDFAInputState(params)) {
        DFAInputState.complete(ResultState.NOT_REQUESTED);
      }
      if (!waitForCLionClangTidyState(params)) {
        CLionClangTidyState.complete(ResultState.NOT_REQUESTED);
      }
      if (!waitForClazyState(params)) {
        clazyState.complete(ResultState.NOT_REQUESTED);
      }
      if (!waitForClangTidyState(params)) {
        clangTidyState.complete(ResultState.NOT_REQUESTED);
      }

      // Fires once all six stages are done, also after an exceptional completion. If they were all
      // done already, it runs synchronously inside this constructor, before the parse is stored
      // anywhere.
      CompletableFuture
        .allOf(compilerDiagsState,
               highlightingsState,
               DFAInputState,
               CLionClangTidyState,
               clazyState,
               clangTidyState)
        .whenComplete((res, ex) -> {
          parses.removePendingParse(uri, version);
        });
    }

    @NlsSafe
    @NotNull
    String displayText() {
      // Example: "file-uri, compilerDiags=ARRIVED, highlightings=WAITING, DFAInput=NOT_REQUESTED,
      // ..." in the crash message.
      return uri +
             ", compilerDiags=" + stateText(compilerDiagsState) +
             ", highlightings=" + stateText(highlightingsState) +
             ", DFAInput=" + stateText(DFAInputState) +
             ", CLion-clang-tidy=" + stateText(CLionClangTidyState) +
             ", Clazy=" + stateText(clazyState) +
             ", clang-tidy=" + stateText(clangTidyState);
    }

    @NlsSafe
    @NotNull
    String stateText(@NotNull CompletableFuture<ResultState> state) {
      // Pending stages show WAITING; done stages show their enum name, or EXCEPTION? if reading
      // the value fails.
      if (!state.isDone()) return "WAITING";
      try {
        return state.get().name();
      }
      catch (Throwable t) {
        return "EXCEPTION?";
      }
    }

    private static boolean waitForCompilerDiags(@NotNull ClionReparseTextDocumentParams params) {
      return ClionWantDiagnostics.No.value != params.getWantDiagnostics();
    }

    private static boolean waitForHighlightings(@NotNull ClionReparseTextDocumentParams params) {
      return ClionWantDiagnostics.No.value != params.getWantDiagnostics();
    }

    private static boolean waitForDFAInputState(@NotNull ClionReparseTextDocumentParams params) {
      // DFA input is expected only when DFA options are present.
      return ClionWantDiagnostics.No.value != params.getWantDiagnostics() && params.getDFAOptions() != null;
    }

    private static boolean waitForClazyState(@NotNull ClionReparseTextDocumentParams params) {
      // Clazy results are expected only when Clazy options are present.
      return ClionWantDiagnostics.No.value != params.getWantDiagnostics() && params.getClazyOptions() != null;
    }

    private static boolean waitForCLionClangTidyState(@NotNull ClionReparseTextDocumentParams params) {
      // The CLionClangTidy stage is expected only when the tidy options carry a CLion config. The
      // clang-tidy stage below needs a plain config instead, and both can be expected at once.
      return ClionWantDiagnostics.No.value != params.getWantDiagnostics() && params.getClangTidyOptions() != null &&
             params.getClangTidyOptions().getClionConfig() != null;
    }

    private static boolean waitForClangTidyState(@NotNull ClionReparseTextDocumentParams params) {
      return ClionWantDiagnostics.No.value != params.getWantDiagnostics() && params.getClangTidyOptions() != null &&
             params.getClangTidyOptions().getConfig() != null;
    }
  }

  /**
   * uri is null for server-wide requests such as server state or memory dumps; description carries
   * extra detail for the message.
   */
  private static class PendingRequest extends AbstractPending {
    public final @NotNull RequestType type;
    public final @Nullable String uri;
    public final @Nullable String description;

    PendingRequest(int cookie, @NotNull RequestType type, @Nullable String uri) {
      this(cookie, type, uri, null);
    }

    PendingRequest(int cookie, @NotNull RequestType type, @Nullable String uri, @Nullable String description) {
      super(cookie);
      this.type = type;
      this.uri = uri;
      this.description = description;
    }

    @NotNull String displayText() {
      final StringBuilder sb = new StringBuilder();
      // Example: a server state request renders as "<no URI>, REQUEST_SERVER_STATE"; a
      // preprocessor match renders as "uri, position, MATCH_PP".
      sb.append(StringUtil.notNullize(uri, "<no URI>"));
      if (description != null) {
        sb.append(", ").append(description);
      }
      sb.append(", ").append(type.name());
      return sb.toString();
    }

    @Override
    public @NonNls String toString() {
      // Debug form that lists the same fields with labels; the crash message uses displayText
      // instead.
      return "PendingRequest{" +
             "type=" + type +
             ", uri='" + uri + '\'' +
             ", description='" + description + '\'' +
             '}';
    }
  }

  /**
   * Adds the completion position so the message reads uri:line:character followed by the type.
   */
  private static class PendingCompletionRequest extends PendingRequest {
    private final @NotNull CompletionParams myCompletionParams;

    PendingCompletionRequest(int cookie, @NotNull CompletionParams params) {
      super(cookie, RequestType.COMPLETION, params.getTextDocument().getUri());
      myCompletionParams = params;
    }

    @Override
    @NotNull
    String displayText() {
      return uri + ":" + myCompletionParams.getPosition().getLine()
             + ":" + myCompletionParams.getPosition().getCharacter() + ", " + type.name();
    }
  }

  /**
   * Same display form as completion, for definition lookups.
   */
  private final static class PendingDefinitionRequest extends PendingRequest {
    private final @NotNull TextDocumentPositionParams myDocPosition;

    private PendingDefinitionRequest(int cookie, @NotNull TextDocumentPositionParams docPosition) {
      super(cookie, RequestType.DEFINITION, docPosition.getTextDocument().getUri());
      myDocPosition = docPosition;
    }

    @Override
    @NotNull
    String displayText() {
      return uri + ":" + myDocPosition.getPosition().getLine()
             + ":" + myDocPosition.getPosition().getCharacter() + ", " + type.name();
    }
  }

  /**
   * disable returns whether it changed anything; only true leads to the notification and the
   * counter reset.
   */
  interface ActionDisabler {
    boolean disable(@NotNull Project project);

    void enableBack(@NotNull Project project);
  }

  /**
   * nameKey is a bundle key for the feature name in the notification. beforeDisableCrashCount is
   * the counter value that triggers a disable. The supplier builds a fresh disabler for each
   * attempt.
   */
  enum ActionType {
    /**
     * Integer.MAX_VALUE with a null supplier: these reasons are counted and logged but never
     * disabled.
     */
    PARSING("clangd.crash.reason.parsing", Integer.MAX_VALUE, null),
    HIGHLIGHTINGS("clangd.crash.reason.highlightings", Integer.MAX_VALUE, null),
    DFA_INPUT("clangd.crash.reason.dfa", Integer.MAX_VALUE, null),
    INLAY_HINTS("clangd.crash.reason.inlay_hints", FAILURES_THRESHOLD, () -> new ActionDisabler() {
      @Override
      public boolean disable(@NotNull Project project) {
        // Returns false when hints are already off, so nothing is reported as disabled.
        if (ClangdBridge.getParameterHints(project)) {
          ClangdBridge.setParameterHints(project, false);
          return true;
        }
        else {
          return false;
        }
      }

      @Override
      public void enableBack(@NotNull Project project) {
        ClangdBridge.setParameterHints(project, true);
      }
    }),
    CLAZY("clangd.crash.reason.clazy", FAILURES_THRESHOLD, () -> new ActionDisabler() {
      @Override
      public boolean disable(@NotNull Project project) {
        // Always reports success, so reaching the threshold outside the window always disables and
        // notifies.
        OCInspectionUtil.setInspectionEnabled(project, ClangdBridge.getClazyInspection(), false);
        return true;
      }

      @Override
      public void enableBack(@NotNull Project project) {
        OCInspectionUtil.setInspectionEnabled(project, ClangdBridge.getClazyInspection(), true);
      }
    }),
    /**
     * FAILURES_THRESHOLD - 1 is 1, so a single blamed crash is enough to disable.
     */
    CLION_CLANG_TIDY("clangd.crash.reason.clion.clang.tidy", FAILURES_THRESHOLD - 1, () -> new ActionDisabler() {
      @Override
      public boolean disable(@NotNull Project project) {
        if (ClangdSettings.getInstance(project).isClangTidyViaClangd()) {
          ClangdSettings.getInstance(project).setClangTidyViaClangd(false);
          return true;
        }
        return false;
      }

      @Override
      public void enableBack(@NotNull Project project) {
        ClangdSettings.getInstance(project).setClangTidyViaClangd(true);
      }
    }),
    /**
     * Flips the same setting as CLION_CLANG_TIDY, so disabling either one turns off tidy via
     * clangd for both.
     */
    CLANG_TIDY("clangd.crash.reason.clang.tidy", FAILURES_THRESHOLD - 1, () -> new ActionDisabler() {
      @Override
      public boolean disable(@NotNull Project project) {
        if (ClangdSettings.getInstance(project).isClangTidyViaClangd()) {
          ClangdSettings.getInstance(project).setClangTidyViaClangd(false);
          return true;
        }
        return false;
      }

      @Override
      public void enableBack(@NotNull Project project) {
        ClangdSettings.getInstance(project).setClangTidyViaClangd(true);
      }
    }),
    /**
     * Reached only through the indexer branch of reportCrash; turns off module use in the indexer.
     */
    INDEXER("clangd.crash.reason.indexer.modules", FAILURES_THRESHOLD, () -> new ActionDisabler() {
      @Override
      public boolean disable(@NotNull Project project) {
        if (ClangdSettings.getInstance(project).getIndexerUseModules()) {
          ClangdSettings.getInstance(project).setIndexerUseModules(false);
          return true;
        }
        else {
          return false;
        }
      }

      @Override
      public void enableBack(@NotNull Project project) {
        ClangdSettings.getInstance(project).setIndexerUseModules(true);
      }
    });

    @NonNls final @NotNull String nameKey;
    final int beforeDisableCrashCount;
    final @Nullable Supplier<ActionDisabler> disablerSupplier;

    ActionType(@NonNls @NotNull String nameKey, int beforeDisableCrashCount, @Nullable Supplier<ActionDisabler> disabler) {
      this.nameKey = nameKey;
      this.beforeDisableCrashCount = beforeDisableCrashCount;
      this.disablerSupplier = disabler;
    }
  }
}
