/*
 * Adds indexer control to the clangd language service: it sends pause, resume and cancel commands,
 * indexer settings and batches of custom tasks (DFA build, clang-tidy, clazy) to the server
 * through myRequestsPlanner, and routes clang-tidy diagnostics back to the batch that asked for
 * them. The constructor subscribes message-bus listeners that record files left half-parsed by a
 * server failure, cache the indexer state and keep a bounded app log, and show one background
 * progress task per indexing run. myLastTask is guarded by myQueue, and the log and file set are
 * guarded by themselves. A periodic watcher resends save notifications the server missed, and
 * stop() cancels it before delegating to the parent.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.BackgroundTaskQueue;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.WaitFor;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.cidr.lang.daemon.ClangdBundle;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResultConsumer;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResultImpl;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangStopData;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionFlushCustomTasksParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionIndexerCommandParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionIndexerParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunBuildDfaParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClangTidyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionRunClazyParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.IndexerState;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangInteraction;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangRemoteWorkspace;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangdIndexingTaskId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.settings.ClangdSettings;
import com.jetbrains.cidr.util.CidrConcurrentUtilsKt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.lsp4j.Diagnostic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClangdIndexerService extends ClangdLanguageService {
  private static final Logger LOG = Logger.getInstance(ClangdIndexerService.class.getName());

  /*
   * Source files whose parsing had not finished when the server failed.
   *
   * Concurrent access, guarded by itself.
   */
  @NotNull
  private final Set<String> myDangerousFiles = new HashSet<>();

  /**
   * List of app log messages
   *
   * Concurrent access, guarded by itself.
   */
  @NotNull
  private final List<String> myAppLog = new LinkedList<>();

  /**
   * Task queue to organize background progress indexing. Access under itself.
   */
  @NotNull
  private final BackgroundTaskQueue myQueue;

  /**
   * Background task showing the progress of the current indexing. Access under {@link #myQueue}.
   */
  @Nullable
  private MyIndexingProgressTask myLastTask = null;

  // Caches for quick availability without full interaction with the server.
  private volatile boolean myPaused = false;
  /**
   * Written only by the state listener installed in installIndexLoggerIfNeeded, and reset to Idle
   * on server failure or shutdown; volatile so that waitUntilIdle's polling sees updates made on
   * listener threads.
   */
  @NotNull private volatile IndexerState myState = IndexerState.Idle;

  // Listeners
  @NotNull
  private final List<Consumer<Boolean>> myPausedListeners = new CopyOnWriteArrayList<>();
  /**
   * Copy-on-write lists let listeners be added or removed while a notification loop is iterating,
   * without a ConcurrentModificationException.
   */
  @NotNull
  private final List<Consumer<IndexerState>> myStateListeners = new CopyOnWriteArrayList<>();

  /**
   * Unsaved files watcher future, cancelled when the service is stopped
   */
  @NotNull
  private final ScheduledFuture<?> myUnsavedWatcherFuture;

  /**
   * Fields are assigned before any listener is subscribed, so callbacks never see a null queue or
   * watcher.
   */
  public ClangdIndexerService(@NotNull ClangDaemonContext context) {
    super(context);

    myQueue = new BackgroundTaskQueue(context.getProject(), ClangdBundle.message("clangd.indexing.message"));
    // The first watcher run happens one full period after construction, not immediately.
    myUnsavedWatcherFuture = startUnsavedFilesWatcher(context);

    // The first two listener groups are tied to this service's associated disposable, and the
    // progress listener to the context.
    installDangerousFilesListener();
    installIndexLoggerIfNeeded();
    installIndexingProgressIfNeeded(context);
  }

  /**
   * Returns the cached flag that changePaused maintains; the server is not queried.
   */
  public boolean isPaused() {
    return myPaused;
  }

  @NotNull
  public IndexerState getState() {
    return myState;
  }

  /**
   * Polls the cached state until it is Idle or timeoutMSecs elapse; it returns in both cases and
   * gives no sign of which one happened.
   */
  public void waitUntilIdle(int timeoutMSecs) {
    new WaitFor(timeoutMSecs) {
      @Override
      protected boolean condition() {
        return myState == IndexerState.Idle;
      }
    };
  }

  public void addPausedListener(@NotNull Consumer<Boolean> listener) {
    myPausedListeners.add(listener);
  }

  public void addStateListener(@NotNull Consumer<IndexerState> listener) {
    myStateListeners.add(listener);
  }

  public void removeStateListener(@NotNull Consumer<IndexerState> listener) {
    myStateListeners.remove(listener);
  }

  @NotNull
  public List<String> getCopyOfAppLog() {
    // The copy is made under the lock, so callers can iterate it without blocking
    // addAppLogMessage.
    synchronized (myAppLog) {
      return new ArrayList<>(myAppLog);
    }
  }

  @NotNull
  public Set<String> getCopyOfDangerousFiles() {
    synchronized (myDangerousFiles) {
      return new HashSet<>(myDangerousFiles);
    }
  }

  /**
   * The future is tied to the server's reply, or completes normally with the literal "skipped" or
   * "rejected", so callers always get a string and never an exceptional completion for those two
   * cases.
   */
  @NotNull
  public CompletableFuture<String> requestServerState() {
    CompletableFuture<String> result = new CompletableFuture<>();

    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("requestServerState")
                                          .action(server -> ClangUtils.tie(server.clionRequestServerState(), result))
                                          .onSkipped(() -> result.complete("skipped"))
                                          .onRejected(() -> result.complete("rejected"))
                                          .requiresRecover(true)
                                          .create());
    return result;
  }

  /**
   * The future carries the server's answer, or false when the interaction is skipped or rejected.
   * Pause and resume are mirrored into the remote workspace and the cached flag both after sending
   * and when skipped, but not on rejection.
   */
  @NotNull
  public CompletableFuture<Boolean> executeCommand(@NotNull ClangIndexerCommand command) {
    CompletableFuture<Boolean> result = new CompletableFuture<>();

    Consumer<ClangRemoteWorkspace> handlePause = ws -> {
      if (command.isPause()) {
        ws.setPaused(true);
        changePaused(true);
      } else if (command.isResume()) {
        ws.setPaused(false);
        changePaused(false);
      }
    };
    // The command text doubles as the interaction name.
    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction(command.getCommand())
                                          .action((server, ws) -> {
                                            ClangUtils.tie(result, server.clionIndexerCommand(
                                              new ClionIndexerCommandParams(command.getCommand(), command.getArgument())));
                                            handlePause.accept(ws);
                                          })
                                          .onSkipped(ws -> {
                                            result.complete(false);
                                            handlePause.accept(ws);
                                          })
                                          .onRejected(() -> result.complete(false))
                                          .requiresRecover()
                                          .create());
    return result;
  }

  /**
   * Listeners run synchronously on the caller's thread after the flag is set, so a listener
   * reading isPaused sees the new value.
   */
  private void changePaused(boolean newValue) {
    myPaused = newValue;
    for (Consumer<Boolean> listener : myPausedListeners) {
      listener.accept(newValue);
    }
  }

  /** The custom task batches sent and not yet all answered. */
  private final @NotNull Set<ClangdIndexerCustomTasks> myRunningTasks = ConcurrentHashMap.newKeySet();

  /**
   * Each running batch is offered the diagnostics in turn, and the first that accepts them stops
   * the search. Null is passed on as an empty list, and diagnostics that no batch accepts are
   * dropped.
   */
  @Override
  protected void onClangTidyDiagnostics(@NotNull String uri, int version, @Nullable List<Diagnostic> diagnostics) {
    for (ClangdIndexerCustomTasks tasks : myRunningTasks) {
      if (tasks.acceptDiagnostics(uri, version, diagnostics != null ? diagnostics : List.of())) return;
    }
  }

  /**
   * Runs the batch protocol: open a batch, add every DFA, clang-tidy and clazy task under its id,
   * then flush with drop=false to start it. Each request is awaited cancel-aware before the next,
   * so the sends happen in order and a cancellation or failure aborts the rest. The tasks must
   * belong to this indexer.
   */
  public <E extends Throwable> void runCustomTasks(@NotNull ClangdIndexerCustomTasks tasks,
                                                   @NotNull ClangResultConsumer<Void, E> consumer) throws E {
    if (LOG.isTraceEnabled()) {
      LOG.trace("Scheduled custom tasks: " + tasks);
    }

    assert (tasks.getIndexer() == this);

    // Becomes true only after every add request has been answered; a later failure, such as one
    // during the flush, may leave tasks running on the server, so a CANCEL command is sent.
    AtomicBoolean mayHaveStarted = new AtomicBoolean(false);

    // Registering before the batch exists lets early diagnostics be routed; the completion hook
    // unregisters the batch whether the master future succeeds or fails.
    myRunningTasks.add(tasks);
    tasks.getMasterFuture().whenComplete((result, error) -> myRunningTasks.remove(tasks));
    CompletableFuture<Integer> newBatch = sendNewCustomTasksBatch();
    try {
      // A null batch id throws here and is handled by the catch below like any other failure.
      int batchId = Objects.requireNonNull(
        CidrConcurrentUtilsKt.waitCancelAware(newBatch, "sendNewCustomTasksBatch")
      );

      for (ClionRunBuildDfaParams dfaParams : tasks.getAllDfaParams(batchId)) {
        CidrConcurrentUtilsKt.waitCancelAware(sendAddDfaBuildTasks(dfaParams), "sendAddDfaBuildTasks");
      }

      for (ClionRunClangTidyParams clangTidyParams : tasks.getAllClangTidyParams(batchId)) {
        CidrConcurrentUtilsKt.waitCancelAware(sendAddClangTidyTasks(clangTidyParams), "sendAddClangTidyTasks");
      }

      for (ClionRunClazyParams clazyParams : tasks.getAllClazyParams(batchId)) {
        CidrConcurrentUtilsKt.waitCancelAware(sendAddClazyTasks(clazyParams), "sendAddClazyTasks");
      }

      mayHaveStarted.set(true);

      CidrConcurrentUtilsKt.waitCancelAware(sendFlushCustomTasksBatch(batchId, false), "sendFlushCustomTasksBatch");
    }
    catch (Throwable ex) {
      // Dropping the batch waits, without blocking, for the id; if opening the batch itself
      // failed, thenAccept never runs and nothing is flushed.
      newBatch.thenAccept(id -> sendFlushCustomTasksBatch(id, true));

      if (mayHaveStarted.get()) {
        executeCommand(ClangIndexerCommand.Companion.getCANCEL());
      }

      // The batch is cancelled locally and the original throwable is rethrown unchanged, checked
      // or not.
      tasks.cancel();
      ExceptionUtil.rethrow(ex);
    }

    CompletableFuture<Void> masterFuture = tasks.getMasterFuture();

    // The cancel callback sends CANCEL only while the master future is still pending, so a
    // finished batch triggers no server command.
    ClangResultImpl<Void> results = new ClangResultImpl<>("runCustomTasks", masterFuture, () -> {
      if (!masterFuture.isDone()) {
        executeCommand(ClangIndexerCommand.Companion.getCANCEL());
      }
    });

    applyConsumer(consumer, results);
  }

  /**
   * Skip or rejection completes the future exceptionally, so waitCancelAware in runCustomTasks
   * throws and its cleanup runs. Unlike the add and flush requests, this one requires recovery.
   */
  @NotNull
  private CompletableFuture<Integer> sendNewCustomTasksBatch() {
    CompletableFuture<Integer> result = new CompletableFuture<>();

    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("sendNewCustomTasksBatch")
                                          .action(server -> ClangUtils.tie(result, server.clionNewCustomTasksBatch()))
                                          .requiresRecover()
                                          .onSkipped(() -> result.completeExceptionally(new IllegalStateException("Skipped")))
                                          .onRejected(() -> result.completeExceptionally(new IllegalStateException("Rejected")))
                                          .create());
    return result;
  }

  /**
   * All three add senders share one pattern: the server reply is tied to the future, and skip or
   * rejection becomes an IllegalStateException.
   */
  @NotNull
  private CompletableFuture<Object> sendAddDfaBuildTasks(@NotNull ClionRunBuildDfaParams params) {
    CompletableFuture<Object> result = new CompletableFuture<>();

    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("sendAddDfaBuildTasks")
                                          .action(server -> ClangUtils.tie(result, server.clionAddBuildDfaTasks(params)))
                                          .onSkipped(() -> result.completeExceptionally(new IllegalStateException("Skipped")))
                                          .onRejected(() -> result.completeExceptionally(new IllegalStateException("Rejected")))
                                          .create());
    return result;
  }

  @NotNull
  private CompletableFuture<Object> sendAddClangTidyTasks(@NotNull ClionRunClangTidyParams params) {
    CompletableFuture<Object> result = new CompletableFuture<>();

    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("sendAddClangTidyTasks")
                                          .action(server -> ClangUtils.tie(result, server.clionAddClangTidyTasks(params)))
                                          .onSkipped(() -> result.completeExceptionally(new IllegalStateException("Skipped")))
                                          .onRejected(() -> result.completeExceptionally(new IllegalStateException("Rejected")))
                                          .create());
    return result;
  }

  @NotNull
  private CompletableFuture<Object> sendAddClazyTasks(@NotNull ClionRunClazyParams params) {
    CompletableFuture<Object> result = new CompletableFuture<>();

    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("sendAddClazyTasks")
                                          .action(server -> ClangUtils.tie(result, server.clionAddClazyTasks(params)))
                                          .onSkipped(() -> result.completeExceptionally(new IllegalStateException("Skipped")))
                                          .onRejected(() -> result.completeExceptionally(new IllegalStateException("Rejected")))
                                          .create());
    return result;
  }

  /**
   * drop=false asks the server to start the batch; drop=true is used on failure to discard it.
   */
  @NotNull
  private CompletableFuture<Object> sendFlushCustomTasksBatch(int id, boolean drop) {
    CompletableFuture<Object> result = new CompletableFuture<>();

    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("sendFlushCustomTasksBatch")
                                          .action(server -> ClangUtils.tie(result,
                                                                           server.clionFlushCustomTasksBatch(
                                                                             new ClionFlushCustomTasksParams(id, drop))))
                                          .onSkipped(() -> result.completeExceptionally(new IllegalStateException("Skipped")))
                                          .onRejected(() -> result.completeExceptionally(new IllegalStateException("Rejected")))
                                          .create());
    return result;
  }

  /**
   * Pass changed indexer parameters to the underlying clangd server.
   */
  @NotNull
  public CompletableFuture<Boolean> notifySettingsChanged(@NotNull ClionIndexerParams newParams) {
    CompletableFuture<Boolean> result = new CompletableFuture<>();

    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("setMode")
                                          .action(server -> ClangUtils.tie(result, server.clionSetIndexerOpts(newParams)))
                                          .onRejected(() -> result.complete(false))
                                          .onSkipped(() -> result.complete(false))
                                          .requiresRecover()
                                          .create());
    return result;
  }

  @Override
  @NotNull
  public ClangStopData stop() {
    myUnsavedWatcherFuture.cancel(true);
    return super.stop();
  }

  /**
   * The set only grows here; entries recorded across several failures accumulate. Holding the lock
   * for the whole traversal means getCopyOfDangerousFiles sees either none or all of one failure's
   * additions.
   */
  private void installDangerousFilesListener() {
    getMessageBus().connect(getAssociatedDisposable()).subscribe(ClangServerListener.TOPIC, new ClangServerListener() {
      @Override
      public void onServerFailure() {
        synchronized (myDangerousFiles) {
          getContext().getTelemetry().getGeneralTelemetry()
            .forEachParsedFile((path, stats) -> {
              // For example, parseStartedCounter 3 and parseFinishedCounter 2 means one parse was
              // still running, so the path is recorded.
              if (stats.parseStartedCounter > stats.parseFinishedCounter) {
                // Parse started count has not equaled with parsing finished count.
                // This means that the server didn't finish parsing this file.
                myDangerousFiles.add(path);
              }
            });
        }
      }
    });
  }

  /**
   * The state listener is registered even in unit test mode. Failure and shutdown reset the state
   * to Idle, so waitUntilIdle callers are not left waiting until their timeout.
   */
  private void installIndexLoggerIfNeeded() {
    getMessageBus().connect(getAssociatedDisposable()).subscribe(ClangServerListener.TOPIC, new ClangServerListener() {
      @Override
      public void onIndexingStateChanged(@NotNull IndexerState state) {
        myState = state;
        for (Consumer<IndexerState> listener : myStateListeners) {
          listener.accept(state);
        }
      }

      @Override
      public void onServerFailure() {
        onIndexingStateChanged(IndexerState.Idle);
      }

      @Override
      public void onServerShutDown() {
        onIndexingStateChanged(IndexerState.Idle);
      }
    });

    // Unit tests get the state cache but no app log.
    if (ApplicationManager.getApplication().isUnitTestMode()) return;

    getMessageBus().connect(getAssociatedDisposable()).subscribe(ClangServerListener.TOPIC, new ClangServerListener() {
      // indexStartedCame defers the "Indexing started" line until the first progress event.
      // Starting lastReportedPercent at -1 makes even a first 0% report logged, while repeats are
      // skipped: progress 5, 5, 6 logs two lines.
      private boolean indexStartedCame = false;
      private int lastReportedPercent = -1;

      @Override
      public void onIndexingStarted(@NotNull ClangdIndexingTaskId taskId) {
        indexStartedCame = true;
        lastReportedPercent = -1;
      }

      @Override
      public void onIndexingProgress(int percentage, @NlsSafe String message) {
        if (indexStartedCame) {
          addAppLogMessage("Indexing started");
          indexStartedCame = false;
        }
        if (percentage != lastReportedPercent) {
          lastReportedPercent = percentage;
          addAppLogMessage("Progress: " + message + " (" + percentage + "%)");
        }
      }

      @Override
      public void onIndexingFinished(@NotNull List<String> deletedPaths, @NotNull String symbolsDirPath) {
        StringBuilder sb = new StringBuilder("Indexing finished! " + deletedPaths.size() + " deleted  (" + symbolsDirPath + ")");
        if (!deletedPaths.isEmpty()) {
          sb.append("Deleted paths:\n");
          for (String path : deletedPaths) {
            sb.append("  ").append(path).append("\n");
          }
        }
        addAppLogMessage(sb.toString());
      }

      @Override
      public void onIndexingMessage(@NotNull String message) {
        addAppLogMessage(message);
      }
    });
  }

  /**
   * Caps the log at 4096 entries by dropping the oldest before appending; removing the head of a
   * LinkedList takes constant time.
   */
  private void addAppLogMessage(@NotNull String message) {
    synchronized (myAppLog) {
      if (myAppLog.size() >= 4096) {
        myAppLog.remove(0);
      }
      myAppLog.add(message);
    }
  }

  /**
   * The show-progress setting is read once, at construction; changing it later has no effect on
   * this service.
   */
  private void installIndexingProgressIfNeeded(@NotNull ClangDaemonContext context) {
    if (ApplicationManager.getApplication().isUnitTestMode()) return;
    if (!ClangdSettings.getInstance(myProject).getIndexerShowProgress()) return;

    context.getMessageBus().connect(context).subscribe(ClangServerListener.TOPIC, new ClangServerListener() {
      @Override
      public void onIndexingStarted(@NotNull ClangdIndexingTaskId taskId) {
        // Clearing the queue discards tasks that have not started. Completing the previous task's
        // future lets its run() return, so at most one progress task waits at a time.
        synchronized (myQueue) {
          myQueue.clear();

          if (myLastTask != null) {
            myLastTask.myFinished.complete(true);
            myLastTask = null;
          }

          myLastTask = new MyIndexingProgressTask(myProject, ClangdIndexerService.this, taskId);
          myQueue.run(myLastTask);
        }
      }

      @Override
      public void onIndexingProgress(int percentage, @NlsSafe String message) {
        synchronized (myQueue) {
          // The indicator is set only once the queued task's run() begins, so progress that
          // arrives before then is dropped.
          if (myLastTask != null && myLastTask.myAssignedIndicator != null) {
            // Converts a 0-100 percentage to a fraction: 42 becomes 0.42.
            Objects.requireNonNull(myLastTask.myAssignedIndicator).setFraction(percentage / 100.0);
            Objects.requireNonNull(myLastTask.myAssignedIndicator).setText2(message);
          }
        }
      }

      @Override
      public void onIndexingCanceled() {
        onIndexingFinishedImpl();
      }

      @Override
      public void onIndexingFinished(@NotNull List<String> deletedSymbolsPaths, @NotNull String symbolsDirPath) {
        onIndexingFinishedImpl();
      }

      @Override
      public void onServerFailure() {
        onIndexingFinishedImpl();
      }

      // Cancellation, normal finish and server failure all end the current progress task the same
      // way.
      private void onIndexingFinishedImpl() {
        synchronized (myQueue) {
          if (myLastTask != null) {
            myLastTask.myFinished.complete(true);
            myLastTask = null;
          }
        }
      }
    });
  }

  /**
   * Every 60 s after an initial 60 s delay, each URL the remote workspace still lists as unsaved
   * is checked. If the IDE has the file and it is no longer modified, the missed save is sent
   * through notifyDocumentSaved. URLs with no virtual file are skipped, and nothing runs once the
   * context is stopped.
   */
  @NotNull
  private ScheduledFuture<?> startUnsavedFilesWatcher(@NotNull ClangDaemonContext context) {
    // runs a watcher thread to check for not reported changes

    final int period = 60 * 1000;
    return AppExecutorUtil.getAppScheduledExecutorService().scheduleWithFixedDelay(() -> {
      if (context.isStopped()) {
        return;
      }
      Set<String> unsavedUrlsAtIndexer = context.getRemoteWorkspace().getUnsavedFiles();
      ArrayList<VirtualFile> savedFiles = new ArrayList<>();
      for (String unsavedUrl : unsavedUrlsAtIndexer) {
        VirtualFile vf = context.getIdeFacade().getVirtualFile(unsavedUrl);
        if (vf != null && !context.getIdeFacade().isModified(vf)) {
          // the file is no longer modified in the IDE, but the indexer still considers it unsaved
          savedFiles.add(vf);
        }
      }
      if (!savedFiles.isEmpty()) {
        LOG.warn("Found " + savedFiles.size() + " unreported saved files");
        for (VirtualFile savedFile : savedFiles) {
          notifyDocumentSaved(savedFile);
        }
      }
    }, period, period, TimeUnit.MILLISECONDS);
  }

  /**
   * A cancelable background task whose run() blocks until myFinished completes, showing progress
   * that the listener feeds through myAssignedIndicator.
   */
  private static class MyIndexingProgressTask extends Task.Backgroundable {
    private final ClangdIndexingTaskId myTaskId;

    private final ClangdIndexerService myService;

    /**
     * Completed only with true, by the progress listener, and never exceptionally.
     */
    private final CompletableFuture<Object> myFinished = new CompletableFuture<>();

    /**
     * Written on the background task thread and read by listener threads, so it is volatile; it
     * stays null until run() starts.
     */
    @Nullable private volatile ProgressIndicator myAssignedIndicator = null;

    private MyIndexingProgressTask(@NotNull Project project,
                                   @NotNull ClangdIndexerService service,
                                   @NotNull ClangdIndexingTaskId taskId) {
      super(project, ClangdBundle.message("clangd.indexing.message"), /*canBeCancelled*/true);
      myService = service;
      myTaskId = taskId;
    }

    @Override
    public void run(@NotNull ProgressIndicator indicator) {
      try {
        myAssignedIndicator = indicator;
        // Task ids other than these two leave the indicator text unset.
        switch (myTaskId) {
          case preprocessing:
            Objects.requireNonNull(myAssignedIndicator).setText(ClangdBundle.message("clangd.preprocessing.message"));
            break;
          case indexing:
            Objects.requireNonNull(myAssignedIndicator).setText(ClangdBundle.message("clangd.indexing.message"));
        }
        indicator.setIndeterminate(false);
        indicator.setFraction(0.0);
        try {
          // When the user cancels the progress, ProcessCanceledException is thrown and a CANCEL
          // command is sent; the fraction is set to 1.0 in both cases.
          CidrConcurrentUtilsKt.waitCancelAndWriteActionAware(myFinished, "indexing future");
        }
        catch (ProcessCanceledException ex) {
          // The progress was canceled by the user: cancel the indexing as well
          myService.executeCommand(ClangIndexerCommand.Companion.getCANCEL());
        }
        indicator.setFraction(1.0);
      }
      catch (ExecutionException ex) {
        // No need to handle here. The future is never completed exceptionally
      }
    }
  }
}
