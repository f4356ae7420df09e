/*
 * Keeps four maps of state. The editors holding each file open are keyed by IDE URL, and the last
 * version sent per file by clangd URI. The pending parse per URI and each compile command sent, by
 * path, are kept as well. The first editor of a file triggers compile command, didOpen and
 * reparse; closing the last one triggers didClose. Notifications pass through send, which drops
 * them while clangd isn't active and otherwise hands them to the facade's sendMessageLater.
 * Requests go through the requests planner, which only reaches the server while the service is
 * active. Results published per parse are matched by URI and version, so answers for an older
 * version find no parse.
 */
package com.jetbrains.cidr.lang.daemon.clang.clangd.lsp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.lang.daemon.clang.ClangUtils;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangDaemonNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangLanguageService;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResultConsumer;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangSym;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResultImpl;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangResult;
import com.jetbrains.cidr.lang.daemon.clang.clangd.ClangStopData;
import com.jetbrains.cidr.lang.daemon.clang.clangd.OpenRequestId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionItem;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionKind;
import com.jetbrains.cidr.lang.daemon.clang.clangd.completion.CLionCompletionList;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.client.ClangClient;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.CLionDocumentRangeFormattingParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionCompileCommandParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionDidCloseTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClangdInlayHint;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionCompletionParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionTestRunLineMarker;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionTestRunLineMarkersParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.InlayHintsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionMemoryUsageInfo;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionFileStats;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDFAInputsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishHighlightingsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionPublishTidyDiagnosticsParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionReparseTextDocumentParams;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.ClionWantDiagnostics;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.params.IndexerState;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangCrashHandler;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangLineColRange;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangLineColReplace;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangMemoryUsageInfo;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangInteraction;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangRequestsPlanner;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.RemoteWorkspaceFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServer;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangServerListener;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.BuildPreambleError;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.ClangTelemetry;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.telemetry.ClangTelemetryListener;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceChangeNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceClientServerHistory;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceClientServerMessage;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceCloseNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceEnvironmentHistory;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceMoveNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceOpenNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.trace.TraceSaveNotification;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangLocalWorkspace;
import com.jetbrains.cidr.lang.daemon.clang.clangd.lsp.server.ClangdIndexingTaskId;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.ClangParseResponse;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.LocalWorkspaceFile;
import com.jetbrains.cidr.lang.daemon.clang.clangd.registry.WorkspaceFile;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.cidr.lang.workspace.OCWorkspace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.lsp4j.ClientCapabilities;
import org.eclipse.lsp4j.CompletionContext;
import org.eclipse.lsp4j.CompletionTriggerKind;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializedParams;
import org.eclipse.lsp4j.MessageActionItem;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.ProgressParams;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ShowMessageRequestParams;
import org.eclipse.lsp4j.TextDocumentContentChangeEvent;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentItem;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier;
import org.eclipse.lsp4j.WindowClientCapabilities;
import org.eclipse.lsp4j.WorkDoneProgressBegin;
import org.eclipse.lsp4j.WorkDoneProgressCreateParams;
import org.eclipse.lsp4j.WorkDoneProgressEnd;
import org.eclipse.lsp4j.WorkDoneProgressNotification;
import org.eclipse.lsp4j.WorkDoneProgressReport;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A clangd service: launches clangd ({@link ClangUtils#getClangdPath()}) as a child process and speaks LSP to it through lsp4j
 * over the process's streams. Each document opened in an editor is opened at clangd with its compile command and reparsed on
 * each change; what clangd publishes for a parse is kept per file as a {@link ClangParseResponse}. The crash handler watches
 * both directions; when clangd crashes it is started again and the open documents (but the banned ones) are reopened.
 */
public class ClangdLanguageService implements ClangLanguageService {
  private static final Logger LOG = Logger.getInstance(ClangdLanguageService.class);
  /**
   * How long launch waits for clangd's answer to initialize before giving up on the start.
   */
  private static final long INITIALIZE_TIMEOUT_SEC = 30;
  /**
   * How long debugDumpMemoryStat waits for clangd's memory report.
   */
  private static final long DEBUG_DUMP_TIMEOUT_SEC = 10;

  protected final @NotNull ClangDaemonContext myContext;
  protected final @NotNull Project myProject;
  /**
   * Keyed by IDE URL. A file counts as open while its set is non-empty. These keys drive the
   * reopening after a crash, the unsaved-files dump and the local workspace view.
   */
  private final @NotNull Map<String, Set<OpenRequestId>> myOpenRequests = new ConcurrentHashMap<>();
  /**
   * Keyed by clangd URI and bumped by merge on each open and each change, starting at 1. close
   * removes the entry, so a file opened again starts over at 1. For example, open gives 1 and two
   * edits give 2 and 3.
   */
  private final @NotNull Map<String, Integer> myVersions = new ConcurrentHashMap<>();
  /**
   * The latest parse response per URI. Each reparse replaces it, and close removes it.
   */
  private final @NotNull Map<String, ClangParseResponse> myParsed = new ConcurrentHashMap<>();
  /**
   * Keyed by file path and filled by sendCompileCommands. Nothing here removes an entry, so the
   * compilation database dump also shows files already closed.
   */
  private final @NotNull Map<String, ClionCompileCommandParams> myCompileCommands = new ConcurrentHashMap<>();
  /** The IDE facade's messaging thread, where the service talks to clangd in order. */
  private final @NotNull Executor myMessagingThread;
  /**
   * Wraps both the local client and the server proxy through spyOn, so it sees the traffic in both
   * directions.
   */
  private final @NotNull ClangCrashHandler myCrashHandler;
  /** Tracing (the project's TRACE_FILE_PATH when clangd is launched): clangd writes its trace there, the service keeps the messages
   *  and the IDE's notifications with the documents' states. */
  private volatile @Nullable String myTraceFile;
  /**
   * Both histories stay null unless tracing was on at the latest launch. Readers copy the volatile
   * fields into locals first.
   */
  private volatile @Nullable TraceClientServerHistory myMessagesHistory;
  private volatile @Nullable TraceEnvironmentHistory myEnvironmentHistory;
  /**
   * The process of the latest launch. onProcessExit compares against it so that the exit of a
   * replaced process is ignored.
   */
  private volatile @Nullable Process myProcess;
  private @Nullable ClangServer myServer;
  private @Nullable Launcher<ClangServer> myLauncher;
  /**
   * True only from the moment clangd has answered initialize until stop or a crash. send and the
   * requests planner both check it.
   */
  private volatile boolean myActive;
  protected final @NotNull ClangRequestsPlanner myRequestsPlanner;

  public ClangdLanguageService(@NotNull ClangDaemonContext context) {
    myContext = context;
    myProject = context.getProject();
    myCrashHandler = new ClangCrashHandler(context);
    // Hands each message to the facade's sendMessageLater; with the default facade the message
    // runs at once, in a read action.
    myMessagingThread = runnable -> context.getIdeFacade().sendMessageLater(runnable);
    // The planner sees a server only while the service is active, so requests made while clangd is
    // down are not sent to it.
    myRequestsPlanner = new ClangRequestsPlanner(context, () -> myActive ? myServer : null, myMessagingThread);
  }

  public @Nullable TraceClientServerHistory getMessagesHistory() {
    return myMessagesHistory;
  }

  public @Nullable TraceEnvironmentHistory getEnvironmentHistory() {
    return myEnvironmentHistory;
  }

  /**
   * Synchronized on the history, because writeHistories prints and serializes the same history
   * under the same lock.
   */
  private void trace(@NotNull TraceNotification notification, @NotNull VirtualFile file) {
    TraceEnvironmentHistory environmentHistory = myEnvironmentHistory;
    if (environmentHistory != null) {
      synchronized (environmentHistory) {
        environmentHistory.onNotification(notification, myContext.getIdeFacade(), myProject, List.of(file));
      }
    }
  }

  /** Launches clangd, initializes it and tells the listeners it runs (or failed to start). */
  public void start() {
    try {
      // Any exception from launching or initializing, the initialize timeout included, ends up as
      // a failure report rather than reaching the caller.
      launch();
      getMessageBus().syncPublisher(ClangServerListener.TOPIC).onServerRunning();
    }
    catch (Exception e) {
      LOG.warn("Cannot start clangd", e);
      getMessageBus().syncPublisher(ClangServerListener.TOPIC).onServerFailure();
    }
  }

  private void launch() throws Exception {
    File clangd = ClangUtils.getClangdPath().first;
    // With --compile_args_from=lsp clangd takes compile commands from the LSP messages that
    // sendCompileCommands sends; --pch-storage=memory keeps preambles in memory.
    List<String> command = new ArrayList<>(List.of(clangd.getPath(), "--compile_args_from=lsp", "--pch-storage=memory"));
    // Background indexing is asked for only in the regular indexer context.
    if (myContext.isRegularIndexer()) command.add("--background-index");
    String mirrorFile = myProject.getUserData(ClangDaemonContext.MIRROR_FILE_PATH);
    if (mirrorFile != null) command.add("--input-mirror-file=" + mirrorFile);
    // The trace path is read again at every launch, so tracing can be switched on or off between
    // restarts.
    String traceFile = myTraceFile = myProject.getUserData(ClangDaemonContext.TRACE_FILE_PATH);
    // Tracing off drops any histories. Tracing on keeps histories that already exist, so a restart
    // after a crash keeps recording into them.
    if (traceFile == null) {
      myMessagesHistory = null;
      myEnvironmentHistory = null;
    }
    else if (myMessagesHistory == null) {
      myMessagesHistory = new TraceClientServerHistory();
      myEnvironmentHistory = new TraceEnvironmentHistory();
    }
    // Captured in a local so that the message wrapper keeps the history of this launch.
    TraceClientServerHistory messagesHistory = myMessagesHistory;
    ProcessBuilder processBuilder = new ProcessBuilder(command);
    // CLANGD_TRACE makes clangd write its own trace to that path.
    if (traceFile != null) processBuilder.environment().put("CLANGD_TRACE", traceFile);
    Process process = processBuilder.start();
    myProcess = process;
    // Reads stderr continuously, so clangd never blocks on a full error pipe.
    drainStderr(process);
    myLauncher = new Launcher.Builder<ClangServer>()
      .wrapMessages(consumer -> messagesHistory == null ? consumer : message -> {
        String text = message.toString();
        messagesHistory.accept(consumer instanceof StreamMessageConsumer ? TraceClientServerMessage.request(text)
                                                                        : TraceClientServerMessage.response(text));
        consumer.consume(message);
      })
      .setLocalService(myCrashHandler.spyOn(new Client()))
      .setRemoteInterface(ClangServer.class)
      .setInput(process.getInputStream())
      .setOutput(process.getOutputStream())
      .create();
    // Listening starts before initialize is sent, so that its answer can be read.
    myLauncher.startListening();
    myServer = myCrashHandler.spyOn(myLauncher.getRemoteProxy());

    InitializeParams params = new InitializeParams();
    // Tells clangd the IDE's process id, as LSP's initialize allows.
    params.setProcessId((int)ProcessHandle.current().pid());
    ClientCapabilities capabilities = new ClientCapabilities();
    // stock clangd reports its background indexing as work-done progress
    WindowClientCapabilities window = new WindowClientCapabilities();
    window.setWorkDoneProgress(true);
    capabilities.setWindow(window);
    params.setCapabilities(capabilities);
    String basePath = myProject.getBasePath();
    // The root URI goes through the converter, so under WSL it names the path as the distribution
    // sees it. Without a base path, no root is sent.
    if (basePath != null) params.setRootUri(myContext.getUrlConverter().toUri(new File(basePath), false));
    // Blocks for up to INITIALIZE_TIMEOUT_SEC. A timeout throws out of launch while myActive is
    // still false.
    myServer.initialize(params).get(INITIALIZE_TIMEOUT_SEC, TimeUnit.SECONDS);
    myServer.initialized(new InitializedParams());
    // Set only after the handshake, so no message or request reaches clangd before initialized has
    // been sent.
    myActive = true;
    // Bound to this exact process, which onProcessExit checks against myProcess.
    process.onExit().thenRun(() -> onProcessExit(process));
  }

  /** clangd ended on its own: a crash. Tells the crash handler and the listeners, starts clangd again (telling the listeners it runs)
   *  and reopens the documents. */
  private void onProcessExit(@NotNull Process process) {
    // An exit is ignored when a newer process has replaced this one, when the context is stopped,
    // or when stop already cleared myActive before ending the process. Only an unexpected exit
    // counts as a crash.
    if (process != myProcess || myContext.isStopped() || !myActive) return;
    myActive = false;
    // The histories are written before anything else, so the trace up to the crash is kept.
    writeHistories();
    myCrashHandler.onServerFailure();
    getMessageBus().syncPublisher(ClangServerListener.TOPIC).onServerFailure();
    // The restart runs as a message. If it fails, the failure is logged and the service stays
    // inactive.
    myMessagingThread.execute(() -> {
      try {
        launch();
      }
      catch (Exception e) {
        LOG.warn("Cannot restart clangd", e);
        return;
      }
      getMessageBus().syncPublisher(ClangServerListener.TOPIC).onServerRunning();
      // Each URL that still has open requests is opened again. open skips banned files and files
      // without a document. myVersions is kept across the crash, so a file last sent as version 3
      // is reopened as version 4.
      for (String url : myOpenRequests.keySet()) {
        VirtualFile file = myContext.getIdeFacade().getVirtualFile(url);
        if (file != null) myContext.getIdeFacade().sendMessageLater(() -> open(file));
      }
    });
  }

  /** Writes what tracing recorded beside the trace file of clangd's launch, as {@code <trace>.<kind>.}: the messages' print in {@code messages.txt}
   *  (TraceClientServerHistory parses it back), the IDE's notifications' print in {@code environment.txt} and as JSON in
   *  {@code environment.json} (TraceEnvironmentHistory.loadFromFile loads it back). */
  private void writeHistories() {
    String traceFile = myTraceFile;
    TraceClientServerHistory messagesHistory = myMessagesHistory;
    TraceEnvironmentHistory environmentHistory = myEnvironmentHistory;
    if (traceFile == null || messagesHistory == null || environmentHistory == null) return;
    // For example, a trace file t in a context whose kind prints as K gives t.K.messages.txt,
    // t.K.environment.txt and t.K.environment.json.
    String prefix = traceFile + "." + myContext.getKind() + ".";
    // All three writers are closed by the try. An IOException from any of them is logged, and
    // nothing is thrown.
    try (PrintWriter messages = new PrintWriter(prefix + "messages.txt", StandardCharsets.UTF_8);
         PrintWriter environment = new PrintWriter(prefix + "environment.txt", StandardCharsets.UTF_8);
         Writer json = new FileWriter(prefix + "environment.json", StandardCharsets.UTF_8)) {
      messagesHistory.print(messages, 0);
      synchronized (environmentHistory) {
        environmentHistory.print(environment, 0);
        new Gson().toJson(environmentHistory, json);
      }
    }
    catch (IOException e) {
      LOG.warn("Cannot write the traced histories beside " + traceFile, e);
    }
  }

  private static void drainStderr(@NotNull Process process) {
    // The thread logs each stderr line at debug level and ends at end of stream, when clangd's
    // stream closes.
    Thread thread = new Thread(() -> {
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) LOG.debug(line);
      }
      catch (IOException ignored) {
      }
    }, "clangd stderr");
    // A daemon thread, so it never keeps the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  /** Stops clangd: asks it to shut down and exit, and ends the process if it doesn't. */
  public @NotNull ClangStopData stop() {
    // Captures the pid and the active state before they are cleared.
    ClangStopData stopData = new ClangStopData(getServerPid(), myActive);
    // Cleared first, so that onProcessExit does not treat the coming exit as a crash and send
    // drops new messages.
    myActive = false;
    myCrashHandler.onServerStop();
    ClangServer server = myServer;
    Process process = myProcess;
    // The polite shutdown is tried only on a live process: shutdown with a 5-second wait, then
    // exit, then up to 5 seconds for the process to end. After that, destroy ends it either way.
    if (server != null && process != null && process.isAlive()) {
      try {
        server.shutdown().get(5, TimeUnit.SECONDS);
        server.exit();
        process.waitFor(5, TimeUnit.SECONDS);
      }
      catch (Exception e) {
        LOG.info("clangd didn't shut down: " + e);
      }
      process.destroy();
    }
    // Histories are written on a stop just as after a crash.
    writeHistories();
    getMessageBus().syncPublisher(ClangServerListener.TOPIC).onServerShutDown();
    return stopData;
  }

  /**
   * A hook for subclasses; here the result goes straight to the consumer.
   */
  protected <T, E extends Throwable> void applyConsumer(@NotNull ClangResultConsumer<T, E> consumer, @NotNull ClangResult<T> result) throws E {
    consumer.consume(result);
  }

  public @NotNull ClangMemoryUsageWatchDog getMemoryUsageWatchDog() {
    // A new watchdog on each call. Before any launch the pid is -1, whose /proc reads find no file
    // and so give 0.
    return new ClangMemoryUsageWatchDog(getServerPid());
  }

  public @NotNull RemoteEndpoint remoteEndpoint() {
    // Valid only after a launch has made the launcher.
    return myLauncher.getRemoteEndpoint();
  }

  @Override
  public @NotNull ClangDaemonContext getContext() {
    return myContext;
  }

  @Override
  public @NotNull ClangUrlConverter getUrlConverter() {
    return myContext.getUrlConverter();
  }

  @Override
  public boolean isActive() {
    return myActive;
  }

  @Override
  public int getServerPid() {
    Process process = myProcess;
    // -1 when no process has been started.
    return process != null ? (int)process.pid() : -1;
  }

  @Override
  public @NotNull ClangTelemetry getTelemetry() {
    return myContext.getTelemetry();
  }

  @Override
  public boolean isFileBanned(@NotNull String url) {
    return myCrashHandler.isBanned(url);
  }

  public @NotNull ClangCrashHandler getCrashHandler() {
    return myCrashHandler;
  }

  @Override
  public void debugDumpMemoryStat() {
    // Does nothing while clangd isn't active. On a timeout or an error, the failure is logged and
    // nothing is shown.
    if (!myActive) return;
    ClionMemoryUsageInfo info;
    try {
      info = myServer.clionDebugDumpMemoryStat().get(DEBUG_DUMP_TIMEOUT_SEC, TimeUnit.SECONDS);
    }
    catch (Exception e) {
      LOG.warn("clangd didn't tell its memory usage", e);
      return;
    }
    StringBuilder text = new StringBuilder("clangd uses " + ClangUtils.renderHumanReadableSize(info.getTotal()));
    // One line per part reported, each size in human-readable form.
    info.getParts().forEach((part, bytes) -> text.append("\n  ").append(part).append(": ").append(ClangUtils.renderHumanReadableSize(bytes)));
    showDump(text.toString());
  }

  @Override
  public void debugDumpUnsavedFiles() {
    StringBuilder text = new StringBuilder("Unsaved files:");
    // Lists only files that are open in an editor and have unsaved changes.
    for (String url : myOpenRequests.keySet()) {
      VirtualFile file = myContext.getIdeFacade().getVirtualFile(url);
      if (file != null && myContext.getIdeFacade().isModified(file)) text.append("\n  ").append(file.getPath());
    }
    showDump(text.toString());
  }

  @Override
  public void debugDumpCompilationDatabase() {
    StringBuilder text = new StringBuilder("Compilation database:");
    myCompileCommands.forEach((path, command) -> text.append("\n  ").append(path).append(": ").append(command));
    showDump(text.toString());
  }

  private void showDump(@NotNull String text) {
    LOG.info(text);
    Notifications.Bus.notify(new ClangDaemonNotification(text, NotificationType.INFORMATION), myProject);
  }

  @Override
  public void shutDownServer() {
    // Same as stop, with its stop data discarded.
    stop();
  }

  @Override
  public @Nullable ClangParseResponse getParsed(@NotNull VirtualFile file) {
    // Looked up by clangd URI, so the result is the latest parse of the file, whatever version
    // that parse has reached.
    return myParsed.get(getUrlConverter().toUri(file));
  }

  @Override
  public void dumpAST(@NotNull VirtualFile file, int offset, @NotNull ClangResultConsumer<String, RuntimeException> consumer) {
    TextDocumentPositionParams params = positionParams(file, offset);
    // The request goes through the planner; if it is skipped or rejected, the consumer gets a null
    // answer.
    applyConsumer(consumer, new ClangResultImpl<>("dumpAST", request("dumpAST", server -> server.clionDumpAST(params)), () -> {}));
  }

  @Override
  public void dumpTokens(@NotNull VirtualFile file, int offset, @NotNull ClangResultConsumer<String, RuntimeException> consumer) {
    TextDocumentPositionParams params = positionParams(file, offset);
    applyConsumer(consumer, new ClangResultImpl<>("dumpTokens", request("dumpTokens", server -> server.clionDumpTokens(params)), () -> {}));
  }

  @Override
  public @NotNull CompletableFuture<ClionFileStats> requestTimingStats(@NotNull VirtualFile file) {
    TextDocumentIdentifier document = new TextDocumentIdentifier(getUrlConverter().toUri(file));
    return request("requestTimingStats", server -> server.clionRequestTimingsStat(document));
  }

  /** The symbols stock clangd's index finds for the query (workspace/symbol): container and name, kind and location each. */
  @Override
  public @NotNull CompletableFuture<List<String>> getSymbols(@NotNull String query, boolean onlyCLion) {
    // A null answer, which includes a request that was skipped or rejected, becomes an empty list.
    // Only SymbolInformation results are printed.
    return request("getSymbols", server -> server.getWorkspaceService().symbol(new WorkspaceSymbolParams(query))).thenApply(symbols -> {
      if (symbols == null) return List.of();
      List<String> texts = new ArrayList<>();
      for (SymbolInformation symbol : symbols.getLeft()) {
        // The line is shown 1-based: an LSP start line of 12 prints as ":13".
        texts.add((symbol.getContainerName() != null ? symbol.getContainerName() : "") + symbol.getName() +
                  " (" + symbol.getKind() + ") " + symbol.getLocation().getUri() + ":" +
                  (symbol.getLocation().getRange().getStart().getLine() + 1));
      }
      return texts;
    });
  }

  @Override
  public void printServerState() {
    // The state is only logged, as is the error; nothing goes back to the caller.
    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction("printServerState")
                                        .action(server -> server.clionRequestServerState().whenComplete((state, error) -> {
                                          if (error != null) LOG.warn(getDescriptor() + ": no server state: " + error.getMessage());
                                          else LOG.warn(getDescriptor() + " server state:\n" + state);
                                        }))
                                        .create());
  }

  private @NotNull TextDocumentPositionParams positionParams(@NotNull VirtualFile file, int offset) {
    Document document = myContext.getIdeFacade().getDocument(file);
    // A file without a document is asked about at position (0, 0).
    return new TextDocumentPositionParams(new TextDocumentIdentifier(getUrlConverter().toUri(file)),
                                          document != null ? ClangLanguageServiceUtils.offset2LspPos(document, offset) : new Position(0, 0));
  }

  private void send(@NotNull Runnable message) {
    // While clangd isn't running, notifications are dropped rather than queued. After a crash
    // restart, only the open documents are sent again, by onProcessExit.
    if (!myActive) return;
    myMessagingThread.execute(message);
  }

  @Override
  public void notifyDocumentOpened(@NotNull VirtualFile file, @NotNull OpenRequestId requestId) {
    // The concurrent set lets editors on different threads register for one URL.
    Set<OpenRequestId> requests = myOpenRequests.computeIfAbsent(file.getUrl(), url -> ConcurrentHashMap.newKeySet());
    // A request id that was already recorded changes nothing and is not traced again.
    if (!requests.add(requestId)) return;
    trace(new TraceOpenNotification(file, requestId), file);
    // Only the first editor of a file opens it at clangd; later editors are only recorded and
    // traced.
    if (requests.size() > 1) return;
    send(() -> open(file));
  }

  private void open(@NotNull VirtualFile file) {
    ClangIdeFacade facade = myContext.getIdeFacade();
    Document document = facade.getDocument(file);
    // A file without a document or one the crash handler bans is not sent. Its open request stays
    // recorded all the same.
    if (document == null || isFileBanned(file.getUrl())) return;
    // The compile command goes out before didOpen, because clangd takes its compile arguments from
    // LSP.
    sendCompileCommands(List.of(file));
    String uri = getUrlConverter().toUri(file);
    // The version of this opening: 1 for a new file, or one more than the last one sent when the
    // entry survived a crash.
    int version = myVersions.merge(uri, 1, Integer::sum);
    // the IDE's options of the parse are asked first, so that the reparse follows the opening at once
    ClionReparseTextDocumentParams reparse = reparseParams(file, uri, version);
    // The document is opened with its full text under the language id chosen by languageId.
    myServer.getTextDocumentService()
      .didOpen(new DidOpenTextDocumentParams(new TextDocumentItem(uri, languageId(file), version, facade.getText(file, document))));
    // The remote workspace records that clangd has the file open.
    setRemotely(file.getUrl(), RemoteWorkspaceFile.IS_OPENED, true);
    reparse(file, reparse);
  }

  private static @NotNull String languageId(@NotNull VirtualFile file) {
    // Only the extension "c" counts as C; every other file, headers included, is sent as "cpp".
    // For example, "x.h" is sent as cpp.
    return "c".equals(file.getExtension()) ? "c" : "cpp";
  }

  private @NotNull ClionReparseTextDocumentParams reparseParams(@NotNull VirtualFile file, @NotNull String uri, int version) {
    ClangIdeFacade facade = myContext.getIdeFacade();
    // Every reparse asks for diagnostics. The DFA, Clazy and clang-tidy options come from the
    // facade, and with the default facade only the DFA options can be non-null.
    return new ClionReparseTextDocumentParams(new VersionedTextDocumentIdentifier(uri, version), ClionWantDiagnostics.Yes.value,
                                              facade.getDFAOptions(myProject, file), facade.getClazyConfig(myProject, file),
                                              facade.getClangTidyConfig(myProject, file));
  }

  private void reparse(@NotNull VirtualFile file, @NotNull ClionReparseTextDocumentParams params) {
    String uri = params.getTextDocument().getUri();
    // A new response for this exact version replaces the previous one, so results still arriving
    // for the older version find no parse.
    ClangParseResponse parsed = new ClangParseResponse(uri, params.getTextDocument().getVersion());
    // The Clazy and our-tidy futures are completed with null at once when those checks aren't
    // asked for, so anyone waiting on them is not left waiting for results clangd won't send.
    if (params.getClazyOptions() == null) parsed.getClazyDiagnostics().complete(null);
    if (params.getClangTidyOptions() == null || params.getClangTidyOptions().getClionConfig() == null) parsed.getOurTidyDiagnostics().complete(null);
    myParsed.put(uri, parsed);
    // Telemetry starts timing the parse here; clionPublishDiagnostics reports it as finished.
    myContext.getTelemetry().getGeneralTelemetry().parseStarted(file.getPath());
    myServer.clionReparse(params);
  }

  /** Tells clangd the compile commands of the files (clangd takes them through workspace/didChangeConfiguration). */
  private void sendCompileCommands(@NotNull List<VirtualFile> files) {
    JsonObject changes = new JsonObject();
    for (VirtualFile file : files) {
      ClangdCompilationCommand command;
      try {
        // Waits for each file's command in turn. A failure is logged and the file is skipped, and
        // so is a null command.
        command = myContext.getIdeFacade()
          .getCompilationCommandAsync(getUrlConverter(), myProject, file, "", Cpp20ModulesContext.EMPTY).get();
      }
      catch (Exception e) {
        LOG.warn("No compile command for " + file.getPath(), e);
        continue;
      }
      if (command == null) continue;
      ClionCompileCommandParams params = command.getParams();
      // Remembered by path for the compilation database dump and recorded in the remote workspace
      // as the command clangd was sent.
      myCompileCommands.put(file.getPath(), params);
      setRemotely(file.getUrl(), RemoteWorkspaceFile.REMOTE_COMPILATION_COMMAND, params);
      JsonObject entry = new JsonObject();
      // Each entry maps the file path to its working directory and its argument list.
      entry.addProperty("workingDirectory", params.getWorkingDir());
      com.google.gson.JsonArray args = new com.google.gson.JsonArray();
      params.getCompilerOptions().forEach(args::add);
      entry.add("compilationCommand", args);
      changes.add(file.getPath(), entry);
    }
    // Nothing is sent when no file got a command.
    if (changes.size() == 0) return;
    JsonObject settings = new JsonObject();
    // All commands go in one didChangeConfiguration message, under "compilationDatabaseChanges".
    settings.add("compilationDatabaseChanges", changes);
    myServer.getWorkspaceService().didChangeConfiguration(new DidChangeConfigurationParams(settings));
  }

  @Override
  public void notifyDocumentClosed(@NotNull VirtualFile file, @NotNull OpenRequestId requestId) {
    Set<OpenRequestId> requests = myOpenRequests.get(file.getUrl());
    // An unknown URL or a request id that isn't registered is ignored.
    if (requests == null || !requests.remove(requestId)) return;
    trace(new TraceCloseNotification(file, requestId), file);
    // While other editors still hold the file, clangd keeps it open.
    if (!requests.isEmpty()) return;
    // Removed before the message is queued, so the file no longer counts as open even before
    // clangd hears of it.
    myOpenRequests.remove(file.getUrl());
    send(() -> close(file.getUrl()));
  }

  private void close(@NotNull String url) {
    // Clears the parse and the version, so a later open starts at version 1. The last version sent
    // goes with didClose, or 0 when there is none.
    String uri = getUrlConverter().toUriFromUrl(url);
    myParsed.remove(uri);
    Integer version = myVersions.remove(uri);
    myServer.clionDidClose(new ClionDidCloseTextDocumentParams(new TextDocumentIdentifier(uri), version != null ? version : 0));
    setRemotely(url, RemoteWorkspaceFile.IS_OPENED, false);
  }

  /** Keeps what clangd was sent of the file in the context's remote workspace. */
  private <T> void setRemotely(@NotNull String url, @NotNull WorkspaceFile.Key<T> key, T value) {
    // Records what was sent to clangd in the context's remote workspace, by IDE URL.
    myContext.getRemoteWorkspace().apply(url, remoteFile -> remoteFile.set(key, value));
  }

  @Override
  public void notifyDocumentChanged(@NotNull VirtualFile file, @NotNull DocumentEvent event) {
    // Changes to files that no editor registered as open are ignored.
    if (!myOpenRequests.containsKey(file.getUrl())) return;
    trace(new TraceChangeNotification(file, event), file);
    // The text is taken when the event comes, so the message carries the document as it was at
    // this change even when it runs later.
    String text = event.getDocument().getText();
    send(() -> {
      String uri = getUrlConverter().toUri(file);
      // Each change is sent as the full text under the next version.
      int version = myVersions.merge(uri, 1, Integer::sum);
      myServer.getTextDocumentService().didChange(
        new DidChangeTextDocumentParams(new VersionedTextDocumentIdentifier(uri, version), List.of(new TextDocumentContentChangeEvent(text))));
      // The file is marked unsaved in the remote workspace.
      setRemotely(file.getUrl(), RemoteWorkspaceFile.IS_SAVED, false);
      // The reparse for the new version replaces the pending parse, so results for earlier
      // versions are ignored.
      reparse(file, reparseParams(file, uri, version));
    });
  }

  @Override
  public @NotNull CompletableFuture<String> requestClangFormatConfiguration(@NotNull VirtualFile file) {
    ClangServer server = myServer;
    // Before the first launch, the answer is null at once.
    if (server == null) return CompletableFuture.completedFuture(null);
    TextDocumentIdentifier document = new TextDocumentIdentifier(getUrlConverter().toUri(new File(file.getPath()), false));
    return server.clionClangFormatConfiguration(new TextDocumentPositionParams(document, new Position(0, 0)));
  }

  @Override
  public @NotNull CompletableFuture<List<ClangLineColReplace>> formatRange(@NotNull VirtualFile file, @NotNull TextRange range,
                                                                          @NotNull String style, int cursorOffset) {
    ClangServer server = myServer;
    Document document = myContext.getIdeFacade().getDocument(file);
    // Without a server or a document, no edits are returned. The request goes to the server
    // directly, not through the planner.
    if (server == null || document == null) return CompletableFuture.completedFuture(List.of());
    Range lspRange = new Range(ClangLanguageServiceUtils.offset2LspPos(document, range.getStartOffset()),
                               ClangLanguageServiceUtils.offset2LspPos(document, range.getEndOffset()));
    return server.clionRangeFormatting(new CLionDocumentRangeFormattingParams(new TextDocumentIdentifier(getUrlConverter().toUri(file)), lspRange, style))
      .thenApply(edits -> edits == null ? List.of() : edits.stream().map(edit -> new ClangLineColReplace(
        new ClangLineColRange(lineCol(edit.getRange().getStart()), lineCol(edit.getRange().getEnd())), edit.getNewText())).toList());
  }

  @Override
  public @NotNull CompletableFuture<List<ClangLineColReplace>> indentLine(@NotNull VirtualFile file, int lineStartOffset, @NotNull String style) {
    Document document = myContext.getIdeFacade().getDocument(file);
    if (document == null) return CompletableFuture.completedFuture(List.of());
    int line = document.getLineNumber(lineStartOffset);
    return formatRange(file, new TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line)), style, lineStartOffset);
  }

  private static @NotNull ClangLineColRange.LineCol lineCol(@NotNull Position position) {
    return new ClangLineColRange.LineCol(position.getLine(), position.getCharacter());
  }

  @Override
  public void notifyDocumentSaved(@NotNull VirtualFile file) {
    // Only saves of files open in an editor are sent. The message also marks the file saved in the
    // remote workspace.
    if (!myOpenRequests.containsKey(file.getUrl())) return;
    trace(new TraceSaveNotification(file.getUrl()), file);
    send(() -> {
      myServer.getTextDocumentService().didSave(new DidSaveTextDocumentParams(new TextDocumentIdentifier(getUrlConverter().toUri(file))));
      setRemotely(file.getUrl(), RemoteWorkspaceFile.IS_SAVED, true);
    });
  }

  @Override
  public void notifyDocumentMoved(@NotNull VirtualFile file, @NotNull String oldUrl, @NotNull String newUrl) {
    // The requests move to the new URL key. A file no editor holds is ignored.
    Set<OpenRequestId> requests = myOpenRequests.remove(oldUrl);
    if (requests == null) return;
    trace(new TraceMoveNotification(oldUrl, newUrl), file);
    myOpenRequests.put(newUrl, requests);
    // One message closes the old URI and opens the new one, so no message can come in between. The
    // new URI starts over at version 1 unless it already has one.
    send(() -> {
      close(oldUrl);
      open(file);
    });
  }

  /** Tells clangd the compile commands of all the sources the workspace model knows. */
  @Override
  public void notifySetCDB(@NotNull Set<VirtualFile> projectRoots) {
    // Collects the source paths of every configuration the workspace has, dropping duplicates and
    // paths the local file system can't find, and sends all commands in one message.
    send(() -> {
      Set<VirtualFile> sources = new HashSet<>();
      for (OCResolveConfiguration configuration : OCWorkspace.getInstance(myProject).getConfigurations()) {
        for (String path : configuration.getSourcePaths()) {
          VirtualFile file = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
          if (file != null) sources.add(file);
        }
      }
      sendCompileCommands(new ArrayList<>(sources));
    });
  }

  /** Sends a request after the messages sent before it; the answer is null if clangd doesn't run. */
  private <T> @NotNull CompletableFuture<T> request(@NotNull String name, @NotNull Function<ClangServer, CompletableFuture<T>> request) {
    // The answer is completed by clangd's reply, or exceptionally with its error. When the planner
    // skips or rejects the request, the answer is null.
    CompletableFuture<T> answer = new CompletableFuture<>();
    myRequestsPlanner.sendImmediately(ClangInteraction.newInteraction(name)
                                        .action(server -> request.apply(server).whenComplete((result, error) -> {
                                          if (error != null) answer.completeExceptionally(error);
                                          else answer.complete(result);
                                        }))
                                        .onSkipped(() -> answer.complete(null))
                                        .onRejected(() -> answer.complete(null))
                                        .create());
    return answer;
  }

  @Override
  public void complete(@NotNull VirtualFile file, int line, int column, @NotNull String text, @NotNull CompletionTriggerKind triggerKind,
                       @NotNull CLionCompletionKind completionKind, @NotNull Pair<Integer, ArrayList<String>> postfixTemplates,
                       @NotNull ClangResultConsumer<Either<List<CLionCompletionItem>, CLionCompletionList>, RuntimeException> consumer) {
    // The line and column are passed as given. The completion kind goes by its enum name, and the
    // postfix pair is split into its two parts.
    ClionCompletionParams params =
      new ClionCompletionParams(new TextDocumentIdentifier(getUrlConverter().toUri(file)), new Position(line, column), new CompletionContext(triggerKind),
                                text, completionKind.name(), postfixTemplates.first, postfixTemplates.second);
    CompletableFuture<Either<List<CLionCompletionItem>, CLionCompletionList>> answer =
      request("complete", server -> server.clionCompletion(params));
    consumer.consume(new ClangResultImpl<>("complete", answer, () -> {}));
  }

  @Override
  public @NotNull ClangLocalWorkspace getLocalWorkspace() {
    return new ClangLocalWorkspace() {
      @Override
      public <T> T apply(@NotNull String url, @NotNull Function<LocalWorkspaceFile, T> function) {
        // A file counts as opened while any editor request is recorded for it, even when clangd
        // was never sent the file.
        return function.apply(() -> myOpenRequests.containsKey(url));
      }
    };
  }

  @Override
  public @NotNull CompletableFuture<List<ClangSym>> gotoDefinition(@NotNull VirtualFile file, int offset) {
    Document document = myContext.getIdeFacade().getDocument(file);
    // Without a document, no targets are returned. A null answer from clangd also gives an empty
    // list.
    if (document == null) return CompletableFuture.completedFuture(List.of());
    TextDocumentPositionParams params = new TextDocumentPositionParams(new TextDocumentIdentifier(getUrlConverter().toUri(file)),
                                                                       ClangLanguageServiceUtils.offset2LspPos(document, offset));
    return request("gotoDefinition", server -> server.clionDefinition(params))
      .thenApply(symbols -> symbols == null ? List.<ClangSym>of() : symbols.stream().map(ClangSym::new).collect(Collectors.toList()));
  }

  /** The inlay hints of the file (deduced types, parameter names) as clangd gives them; null if clangd doesn't run. */
  public @NotNull CompletableFuture<List<ClangdInlayHint>> requestInlayHints(@NotNull VirtualFile file) {
    InlayHintsParams params = new InlayHintsParams(new TextDocumentIdentifier(getUrlConverter().toUri(file)));
    // Goes through the planner like the other requests.
    return request("requestInlayHints", server -> server.clangdInlayHints(params));
  }

  @Override
  public void getTestLineMarkers(@NotNull VirtualFile file, @NotNull List<String> frameworks,
                                 @NotNull ClangResultConsumer<List<ClionTestRunLineMarker>, RuntimeException> consumer) {
    ClionTestRunLineMarkersParams params = new ClionTestRunLineMarkersParams(new TextDocumentIdentifier(getUrlConverter().toUri(file)), frameworks);
    // If the planner skips or rejects the request, the consumer sees a null answer.
    CompletableFuture<List<ClionTestRunLineMarker>> answer = request("getTestLineMarkers", server -> server.clionTestRunLineMarkers(params));
    consumer.consume(new ClangResultImpl<>("test markers", answer, () -> {}));
  }

  private @Nullable ClangParseResponse findParse(@NotNull String uri, int version) {
    ClangParseResponse parsed = myParsed.get(uri);
    // Only the latest parse of that exact version matches. If version 3 has replaced version 2,
    // late results for version 2 give null.
    return parsed != null && parsed.getVersion() == version ? parsed : null;
  }

  /** clang-tidy's diagnostics of a file, published for a parse's version (or, to an indexer, for a custom task's id). */
  protected void onClangTidyDiagnostics(@NotNull String uri, int version, @Nullable List<Diagnostic> diagnostics) {
  }

  /**
   * The LSP client that lsp4j calls as clangd's messages arrive, wrapped by the crash handler.
   */
  private final class Client implements ClangClient {
    @Override
    public void clionPublishDiagnostics(ClionPublishDiagnosticsParams diagnostics) {
      ClangParseResponse parsed = findParse(diagnostics.getUri(), diagnostics.getVersion());
      // Results for a version that isn't the pending parse are dropped, and no finish is recorded
      // for them.
      if (parsed != null) parsed.getDiagnostics().complete(diagnostics);
      if (parsed != null) myContext.getTelemetry().getGeneralTelemetry().parseFinished(java.net.URI.create(parsed.getUri()).getPath());
    }

    @Override
    public CompletableFuture<Void> createProgress(WorkDoneProgressCreateParams params) {
      // Every progress token clangd creates is accepted.
      return CompletableFuture.completedFuture(null);
    }

    /** Stock clangd's background index reports its progress as work-done progress: begin, reports, end. */
    @Override
    public void notifyProgress(ProgressParams params) {
      // Only work-done progress notifications are handled; any other progress value is ignored.
      if (!params.getValue().isLeft()) return;
      WorkDoneProgressNotification progress = params.getValue().getLeft();
      ClangServerListener listener = getMessageBus().syncPublisher(ClangServerListener.TOPIC);
      if (progress instanceof WorkDoneProgressBegin) {
        listener.onIndexingStateChanged(IndexerState.Indexing);
        listener.onIndexingStarted(ClangdIndexingTaskId.indexing);
      }
      else if (progress instanceof WorkDoneProgressReport report) {
        // A missing percentage counts as 0, and a missing message as empty text.
        listener.onIndexingProgress(report.getPercentage() != null ? report.getPercentage() : 0,
                                    report.getMessage() != null ? report.getMessage() : "");
      }
      else if (progress instanceof WorkDoneProgressEnd) {
        // The end of progress reports indexing as finished, with no further data and the index
        // folder under the project's .cache/clangd/index, then reports the indexer as idle.
        listener.onIndexingFinished(List.of(), new File(myProject.getBasePath(), ".cache/clangd/index").getPath());
        listener.onIndexingStateChanged(IndexerState.Idle);
      }
    }

    @Override
    public void clionPublishDFAInputTuples(ClionPublishDFAInputsParams input) {
      ClangParseResponse parsed = findParse(input.getUri(), input.getVersion());
      if (parsed != null) parsed.getDFAInput().complete(input);
    }

    /**
     * Highlightings are ignored here.
     */
    @Override
    public void clionPublishHighlightings(ClionPublishHighlightingsParams highlightings) {
    }

    @Override
    public void clionPublishOurTidyDiagnostics(ClionPublishTidyDiagnosticsParams diagnostics) {
      // Completes the parse's own tidy future, then also hands the diagnostics to
      // onClangTidyDiagnostics.
      ClangParseResponse parsed = findParse(diagnostics.getUri(), diagnostics.getVersion());
      if (parsed != null) parsed.getOurTidyDiagnostics().complete(diagnostics);
      onClangTidyDiagnostics(diagnostics.getUri(), diagnostics.getVersion(), diagnostics.getDiagnostics());
    }

    @Override
    public void clionPublishTidyDiagnostics(ClionPublishTidyDiagnosticsParams diagnostics) {
      // These go only to onClangTidyDiagnostics, which does nothing unless a subclass overrides
      // it.
      onClangTidyDiagnostics(diagnostics.getUri(), diagnostics.getVersion(), diagnostics.getDiagnostics());
    }

    @Override
    public void clionPublishClazyDiagnostics(ClionPublishDiagnosticsParams diagnostics) {
      ClangParseResponse parsed = findParse(diagnostics.getUri(), diagnostics.getVersion());
      // Matched to a parse by version like the other results; a mismatch is ignored.
      if (parsed != null) parsed.getClazyDiagnostics().complete(diagnostics);
    }

    @Override
    public void publishDiagnostics(PublishDiagnosticsParams diagnostics) {
      // Stock LSP diagnostics without a version can't be matched to a parse and are ignored. Those
      // with a version are handled like the vendor's own.
      Integer version = diagnostics.getVersion();
      if (version != null) {
        clionPublishDiagnostics(new ClionPublishDiagnosticsParams(diagnostics.getUri(), version, diagnostics.getDiagnostics()));
      }
    }

    /** The vendor's clangd tells the memory it uses (KB: all, its drafts, the unsaved ones, per file) and each preamble it built,
     *  reused or failed to build (by error): told to the listeners, the preambles counted in the context's telemetry. */
    @Override
    public void telemetryEvent(Object object) {
      // The event object becomes a Gson tree so that its fields can be read by name. Event types
      // other than the two below are ignored.
      JsonObject event = new Gson().toJsonTree(object).getAsJsonObject();
      switch (event.get("type").getAsString()) {
        case "memoryUsage" -> {
          Map<String, Long> perFile = new HashMap<>();
          // Per-file sizes, keyed by the names clangd uses.
          event.getAsJsonObject("perFile").entrySet().forEach(file -> perFile.put(file.getKey(), file.getValue().getAsLong()));
          getMessageBus().syncPublisher(ClangServerListener.TOPIC).onMemoryUsageInfoReceived(new ClangMemoryUsageInfo(
            event.get("workingSet").getAsLong(), event.get("drafts").getAsLong(), event.get("unsaved").getAsLong(), perFile));
        }
        case "preamble" -> {
          ClangTelemetry.Preamble preambles = myContext.getTelemetry().getPreambleTelemetry();
          String path = event.get("file").getAsString();
          // Other event kinds change no counter. For "failed", valueOf throws on an error name
          // that isn't a BuildPreambleError constant.
          switch (event.get("event").getAsString()) {
            case "built" -> preambles.preambleParsed(path);
            case "reused" -> preambles.preambleReused(path);
            case "failed" -> preambles.preambleFailed(path, BuildPreambleError.valueOf(event.get("error").getAsString()));
          }
          // The listeners get the whole telemetry after every preamble event.
          getMessageBus().syncPublisher(ClangTelemetryListener.TOPIC).onPreambleTelemetry(myContext.getTelemetry());
        }
      }
    }

    @Override
    public void showMessage(MessageParams messageParams) {
      // Messages from clangd are only logged, at info level.
      LOG.info("clangd: " + messageParams.getMessage());
    }

    @Override
    public CompletableFuture<MessageActionItem> showMessageRequest(ShowMessageRequestParams requestParams) {
      // A message request gets no action chosen.
      return CompletableFuture.completedFuture(null);
    }

    @Override
    public void logMessage(MessageParams message) {
      // Log messages from clangd go to the debug log.
      LOG.debug("clangd: " + message.getMessage());
    }
  }
}
