/*
 * Test fixture that starts a native debugger, through either a full debug session or a bare
 * debugger driver, and turns its callbacks into blocking queues that tests wait on with timeouts.
 * Session methods dispose any earlier session, attach a state listener, create the session through
 * the execution fixture, and keep the debug process, session and driver in fields for the helpers
 * that follow. Driver methods build a driver whose handler is a shared event dispatcher, so every
 * spy handler added later turns driver callbacks into typed events. EventFilter values, including
 * the DebuggerState constants and DriverEvent kinds, then check or pick out the queued items.
 * Teardown destroys every retained process, removes the registered listeners and clears the
 * project's breakpoints.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.OSProcessUtil;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.terminal.TerminalExecutionConsole;
import com.intellij.testFramework.UsefulTestCase;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.EventDispatcher;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ReflectionUtil;
import com.intellij.util.ThrowableConvertor;
import com.intellij.util.concurrency.FutureResult;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionListener;
import com.intellij.xdebugger.XDebuggerAssertions;
import com.intellij.xdebugger.XDebuggerTestUtil;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValue;
import com.jetbrains.cidr.ArchitectureType;
import com.jetbrains.cidr.CidrDebuggingFixtureMarker;
import com.jetbrains.cidr.CidrProjectFixtureBase;
import com.jetbrains.cidr.CidrTestCase;
import com.jetbrains.cidr.execution.CidrExecutionFixture;
import com.jetbrains.cidr.execution.CidrRunConfiguration;
import com.jetbrains.cidr.execution.TimeoutAssertionFailedError;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerSourceFileHash;
import com.jetbrains.cidr.execution.debugger.backend.FileLocation;
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint;
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpointLocation;
import com.jetbrains.cidr.execution.debugger.backend.LLFrame;
import com.jetbrains.cidr.execution.debugger.backend.LLValue;
import com.jetbrains.cidr.execution.debugger.backend.LLValueData;
import com.jetbrains.cidr.execution.debugger.evaluation.CidrRegistersValue;
import com.jetbrains.cidr.execution.debugger.memory.Address;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.intellij.lang.annotations.JdkConstants;
import org.intellij.lang.annotations.Language;
import org.intellij.lang.annotations.RegExp;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Assert;

/**
 * Generic over the execution fixture that creates run configurations and starts runs; subclasses
 * supply the driver configuration and architecture and may turn on the optional features below.
 */
public abstract class CidrDebuggingFixture<EXECUTION_FIXTURE extends CidrExecutionFixture<?>> extends Assert implements CidrDebuggingFixtureMarker {
  /**
   * Regex text for an address written as "0x" followed by one or more hex digits, for example
   * "0x7ffe10".
   */
  @Language("RegExp")
  public static final String HEX_ADDRESS_PATTERN_STRING = "0x\\p{XDigit}+";
  /**
   * Evaluation timeout in milliseconds (50 000) that evaluate passes to the test utility.
   */
  public static final int EVAL_TIMEOUT = 1000 * 50;
  /**
   * Output wait in milliseconds (5 000) exposed to tests.
   */
  public static final int OUTPUT_TIMEOUT = 5000;
  /**
   * Delay in milliseconds during which no event is expected.
   */
  public static final int CHECK_NO_EVENT_DELAY = 200;

  /**
   * Backend kind; it selects the feature flags below, names the property shouldRunTest reads, and
   * checks the class of every driver a session creates.
   */
  @NotNull
  protected final DebuggerDriverKind myDriverKind;
  /**
   * Creates run configurations and starts runs; its own session is disposed before each new debug
   * session starts.
   */
  protected EXECUTION_FIXTURE myExecutionFixture;
  /**
   * When true, starting a session destroys the previous debug process. When false, that process is
   * kept in myAllProcesses until tearDown.
   */
  protected boolean myDestroyPreviousProcessOnStart = true;

  /**
   * Only stores the values; no debugger is started until a startDebugSession, attach or
   * startDriver method is called.
   */
  protected CidrDebuggingFixture(@NotNull DebuggerDriverKind kind, @NotNull EXECUTION_FIXTURE fixture) {
    myDriverKind = kind;
    myExecutionFixture = fixture;
  }

  public void setDestroyPreviousProcessOnStart(boolean shouldDestroy) {
    myDestroyPreviousProcessOnStart = shouldDestroy;
  }

  /**
   * Returns a new default tool environment on each call; isRemoteDebugSupported reads its host
   * machine.
   */
  @NotNull
  public CidrToolEnvironment getEnvironment() {
    return new CidrToolEnvironment();
  }

  /**
   * Always throws here, so remote debugging tests need a subclass that returns the gdbserver
   * binary.
   */
  @NotNull
  public File getGdbserverExecutable() {
    throw new UnsupportedOperationException("Implement this method to enable remote debugging tests");
  }

  /**
   * Identity mapping here; subclasses may turn a host path into the path the debugged application
   * sees.
   */
  @NotNull
  protected String toAppEnvPath(@NotNull final String path) {
    return path;
  }

  /**
   * The configurator, when given, may adjust the driver command line; getLocalAttachDebugger
   * passes an identity configurator.
   */
  @NotNull
  public abstract DebuggerDriverConfiguration createDriverConfiguration(@Nullable Function.Mono<GeneralCommandLine> driverCommandLineConfigurator);

  @NotNull
  protected abstract ArchitectureType getArchitectureType();

  /**
   * Current session's debug process; set by doStartDebugSession and cleared by disposeSession.
   */
  protected CidrDebugProcess myDebugProcess;
  /**
   * Debug processes left running because disposeSession was told not to destroy them; tearDown
   * destroys each of them.
   */
  private final List<CidrDebugProcess> myAllProcesses = new ArrayList<>();

  public CidrDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  /**
   * Session from the last start or attach; it is not cleared when the session is disposed.
   */
  protected XDebugSession mySession;

  public XDebugSession getSession() {
    return mySession;
  }

  /**
   * Driver of the current session or the one made by startDriver; disposeSession sets it to null
   * after waiting for its handlers.
   */
  protected DebuggerDriver myDriver;

  public DebuggerDriver getDriver() {
    return myDriver;
  }

  /**
   * Configuration from the last startDriver call.
   */
  protected DebuggerDriverConfiguration myDriverConfiguration;

  public DebuggerDriverConfiguration getDriverConfiguration() {
    return myDriverConfiguration;
  }

  /**
   * Nothing to set up here; sessions and drivers start on demand.
   */
  public void setUp() {
  }

  /**
   * True only for LLDB on Windows; exception catch breakpoints are reported as unsupported in that
   * case.
   */
  public boolean isMSVCRuntime() {
    return SystemInfo.isWindows && myDriverKind == DebuggerDriverKind.LLDB;
  }

  public boolean isOCDebuggingSupported() {
    return true;
  }

  public boolean isExceptionCatchBreakpointsSupported() {
    return !isMSVCRuntime();
  }

  public boolean isTargetInputOutputSupported() {
    return true;
  }

  public boolean isTargetFinishNonZeroExitCodeSupported() {
    return true;
  }

  /**
   * Remote debugging is reported only for GDB, and never on macOS or when the tool host machine is
   * remote.
   */
  public boolean isRemoteDebugSupported() {
    if (SystemInfo.isMac) return false;
    if (getEnvironment().getHostMachine().isRemote()) return false;
    return myDriverKind == DebuggerDriverKind.GDB;
  }

  public boolean isDisasmSupported() {
    return true;
  }

  /**
   * Every driver built by createDriver gets this dispatcher's multicaster as its handler. Handlers
   * added with addDriverHandler, even after the driver exists, receive its callbacks until
   * myDisposable is disposed.
   */
  protected final EventDispatcher<DebuggerDriver.Handler> myDriverHandlerEventDispatcher = EventDispatcher.create(DebuggerDriver.Handler.class);

  /**
   * True between startDriver and stopDebugDriver; stopDebugDriver does nothing while it is false.
   */
  protected boolean isStarted;

  /**
   * Reads the property named "cidr.test.disable" followed by the driver kind name, such as
   * cidr.test.disableGDB for kind GDB. "true" skips every test, "nonBasic" runs only methods
   * marked BasicDebuggerTest, and any other value or no value runs all tests.
   */
  public static boolean shouldRunTest(final DebuggerDriverKind driverKind, final String methodName, final Class<?> clazz) {
    final String property = System.getProperty("cidr.test.disable" + driverKind.name());
    if ("true".equalsIgnoreCase(property)) {
      return false;
    }
    if ("nonBasic".equalsIgnoreCase(property)) {
      // A method that cannot be found by name is treated as not basic and skipped.
      final Method testMethod = ReflectionUtil.getMethod(clazz, methodName);
      return testMethod != null && testMethod.getAnnotation(BasicDebuggerTest.class) != null;
    }

    return true;
  }

  /**
   * Key for the per-process deque that logs every session state; destroyProcess reads it to empty
   * that log.
   */
  public static final Key<ArrayDeque<DebuggerState>> DEBUG_STATE_LOGS_KEY = Key.create("DEBUG_STATE_LOGS_KEY");

  /**
   * Starts without program parameters, with breakpoints active, and returns the queue of PAUSED,
   * RESUMED and STOPPED states.
   */
  public BlockingQueue<DebuggerState> startDebugSession(final XDebugSessionListener... listeners) throws Exception {
    return startDebugSession(null, false, listeners);
  }

  public BlockingQueue<DebuggerState> startDebugSession(@Nullable String programParameters,
                                                        final boolean breakpointsMuted, final XDebugSessionListener... listeners) throws Exception {
    return startDebugSession(programParameters, null, breakpointsMuted, listeners);
  }

  public BlockingQueue<DebuggerState> startDebugSession(@Nullable String param, final XDebugSessionListener... listeners) throws Exception {
    return startDebugSession(param, null, false, listeners);
  }

  /**
   * A null param still goes through the customizer, which sets the program parameters to null.
   */
  protected BlockingQueue<DebuggerState> startDebugSession(@Nullable String param,
                                                           @Nullable Consumer<Pair<String, Key>> outputConsumerPair,
                                                           final boolean breakpointsMuted, final XDebugSessionListener... listeners)
      throws Exception {
    return startDebugSession(configuration -> configuration.setProgramParameters(param), outputConsumerPair, breakpointsMuted,
                             listeners);
  }

  public BlockingQueue<DebuggerState> startDebugSession(@Nullable Consumer<CidrRunConfiguration> customize,
                                                        final XDebugSessionListener... listeners)
      throws Exception {
    return startDebugSession(customize, null, false, listeners);
  }

  public BlockingQueue<DebuggerState> startDebugSession(@Nullable Consumer<CidrRunConfiguration> customize,
                                                        @Nullable Consumer<Pair<String, Key>> outputConsumerPair,
                                                        final boolean breakpointsMuted, final XDebugSessionListener... listeners)
      throws Exception {
    // Creates a new run configuration of the fixture's type, applies customize, and then starts it
    // with no explicit execution target.
    final RunnerAndConfigurationSettings settings =
      myExecutionFixture.createRunConfiguration(myExecutionFixture.getConfigurationType(), customize);
    return startDebugSession(settings, null, outputConsumerPair, breakpointsMuted, listeners);
  }

  /**
   * Resolves to the (String, boolean, listeners) overload, so breakpoints stay active and no extra
   * listeners are added.
   */
  public BlockingQueue<DebuggerState> startDebugSessionWithListener(@Nullable String param) throws Exception {
    return startDebugSession(param, false);
  }

  protected BlockingQueue<DebuggerState> startDebugSession(@NotNull final RunnerAndConfigurationSettings settings,
                                                           @Nullable ExecutionTarget executionTarget,
                                                           @Nullable Consumer<Pair<String, Key>> outputConsumerPair,
                                                           final boolean breakpointsMuted, final XDebugSessionListener... listeners)
      throws Exception {
    // The state listener comes from doStartDebugSession and goes last in the listener array. Muted
    // breakpoints choose the muted debug starter, and the process is started once the listeners
    // are attached.
    return doStartDebugSession(
      outputConsumerPair, (listener) -> myExecutionFixture
        .startRunDebug((CidrRunConfiguration)settings.getConfiguration(), executionTarget, true,
                       breakpointsMuted ? myExecutionFixture.DEBUG_STARTER_MUTED_BREAKS : myExecutionFixture.DEBUG_STARTER,
                       ArrayUtil.append(listeners, listener)),
      true);
  }

  /**
   * Order matters: old sessions are disposed first, the state listener exists before the session
   * is created, and output listeners are attached before startNotify. This keeps early pause
   * events and early output from being lost. The driver class is checked against myDriverKind once
   * the process has started.
   */
  @NotNull
  private BlockingQueue<DebuggerState> doStartDebugSession(@Nullable Consumer<Pair<String, Key>> outputConsumerPair,
                                                           ThrowableConvertor<XDebugSessionListener, XDebugSession, Exception> sessionCreator,
                                                           boolean startProcess) throws Exception {

    // Both the execution fixture's session and this fixture's debug process are dropped, so a new
    // session never overlaps an old one.
    myExecutionFixture.disposeSession();
    disposeSession(myDestroyPreviousProcessOnStart);

    final ArrayDeque<DebuggerState> logsQueue = new ArrayDeque<>();
    // The listener feeds the returned state queue and logsQueue; logsQueue is stored on the
    // process below.
    Pair<XDebugSessionListener, BlockingQueue<DebuggerState>> listenerAndQueue = createStateListener(logsQueue);
    // Runs the settings hook inside a write action and waits for it to finish before the session
    // is created.
    WriteAction.runAndWait(() -> configureDebugSessionSettings());
    // sessionCreator must register the listener it is given; otherwise the returned queue never
    // receives states.
    mySession = sessionCreator.convert(listenerAndQueue.first);
    myDebugProcess = (CidrDebugProcess)mySession.getDebugProcess();
    // Attaches the log so that destroyProcess can empty it when this process is torn down.
    myDebugProcess.putUserData(DEBUG_STATE_LOGS_KEY, logsQueue);
    myDriver = myDebugProcess.getDriverInTests();

    final ProcessHandler handler = myDebugProcess.getProcessHandler();

    // Forwards each chunk of process text with its output type, which tells stdout, stderr and
    // system text apart.
    if (outputConsumerPair != null) {
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
          outputConsumerPair.consume(Pair.create(event.getText(), outputType));
        }
      });
    }

    // Attach sessions pass false, so their process handler is not started here.
    if (startProcess) {
      handler.startNotify();
    }
    // Checks that the driver made for the session matches the configured backend kind.
    myDriverKind.checkDriverClass(myDriver);

    return listenerAndQueue.second;
  }

  /**
   * Hook run in a write action before each session is created; empty here.
   */
  protected void configureDebugSessionSettings() {
  }

  /**
   * Reruns the session and then checks the class of the new process's driver, unlike
   * doStartDebugSession, which also replaces the fields.
   */
  public void startRerunDebugSession() {
    doStartRerunDebugSession();
    myDriverKind.checkDriverClass(myDebugProcess.getDriverInTests());
  }

  protected void doStartRerunDebugSession() {
    throw new UnsupportedOperationException();
  }

  /**
   * Attaches to a running process; startNotify is not called, and the driver class check still
   * runs.
   */
  public BlockingQueue<DebuggerState> attachDebugSession(final Project project, @NotNull final ProcessInfo processInfo) throws Exception {
    return doStartDebugSession(null, (listener) -> doAttachDebugSession(project, processInfo, listener), false);
  }

  /**
   * The attach runs on the UI thread through invokeAndWait, and the session goes back through an
   * AtomicReference.
   */
  protected XDebugSession doAttachDebugSession(Project project, ProcessInfo pInfo, XDebugSessionListener... listeners) throws ExecutionException {
    AtomicReference<XDebugSession> sessionRef = new AtomicReference<>(null);
    ApplicationManager.getApplication().invokeAndWait(() -> {
      CidrLocalAttachDebugger attachDebugger = getLocalAttachDebugger(project);
      try {
        sessionRef.set(attachDebugger.doAttachDebugSession(project, pInfo, null, listeners));
      }
      catch (ExecutionException e) {
        // ExecutionException cannot leave the Runnable, so it is wrapped in an unchecked exception
        // and rethrown from invokeAndWait.
        throw new RuntimeException(e);
      }
    });
    return sessionRef.get();
  }

  /**
   * Builds the attach debugger from a driver configuration whose command line is left unchanged.
   */
  @NotNull
  protected CidrLocalAttachDebugger getLocalAttachDebugger(@NotNull Project project) {
    return new CidrLocalAttachDebugger(createDriverConfiguration((commandLine) -> commandLine));
  }

  /**
   * Remote sessions start the process handler, and the caller's listeners come before the state
   * listener.
   */
  public BlockingQueue<DebuggerState> createRemoteDebugSession(final Project project, @NotNull CidrRemoteDebugParameters params,
                                                               final XDebugSessionListener... listeners) throws Exception {
    return doStartDebugSession(null, (listener) -> doConnectRemoteDebugSession(project, params, ArrayUtil.append(listeners, listener)), true);
  }

  @NotNull
  protected XDebugSession doConnectRemoteDebugSession(Project project,
                                                      CidrRemoteDebugParameters params,
                                                      XDebugSessionListener... listeners) throws Exception {
    throw new UnsupportedOperationException();
  }

  /**
   * Each pause, resume and stop is added to both queues: the blocking queue for the test to wait
   * on and logsQueue for cleanup in destroyProcess.
   */
  public Pair<XDebugSessionListener, BlockingQueue<DebuggerState>> createStateListener(ArrayDeque<DebuggerState> logsQueue) {
    final BlockingQueue<DebuggerState> stateQueue = new LinkedBlockingQueue<>();

    XDebugSessionListener xDebugSessionListener = new XDebugSessionListener() {
      @Override
      public void sessionPaused() {
        postState(DebuggerState.PAUSED);
      }

      @Override
      public void sessionResumed() {
        postState(DebuggerState.RESUMED);
      }

      @Override
      public void sessionStopped() {
        postState(DebuggerState.STOPPED);
      }

      private void postState(@NotNull DebuggerState state) {
        stateQueue.add(state);
        logsQueue.add(state);
      }
    };

    return Pair.create(xDebugSessionListener, stateQueue);
  }

  /**
   * Adds a second state listener to the current session with a throwaway log; the listener is
   * removed when myDisposable is disposed in tearDown.
   */
  @NotNull
  public BlockingQueue<DebuggerState> spyOnSessionEvents() {
    final Pair<XDebugSessionListener, BlockingQueue<DebuggerState>> listenerAndQueue = createStateListener(new ArrayDeque<>());
    mySession.addSessionListener(listenerAndQueue.first, myDisposable);
    return listenerAndQueue.second;
  }

  /**
   * Waits until the driver has processed queued handler calls and then until pending Swing events
   * have run; an interrupt during the Swing wait is ignored.
   */
  public void waitForDebuggerAndSwingEvents() {
    myDriver.waitHandlerProcessed();
    try {
      XDebuggerAssertions.waitForSwing();
    }
    catch (InterruptedException ignore) {
    }
  }

  /**
   * Default wait in milliseconds (25 000) for queues, futures, semaphores and process handlers.
   */
  public static final int TIMEOUT = 1000 * 25;

  public void checkStoppedOnBreakpoint(final BlockingQueue<DebuggerState> state, final VirtualFile file,
                                       final int line) throws InterruptedException, IOException {
    checkStoppedOnBreakpoint(state, file, line, (long)TIMEOUT, null);
  }

  /**
   * Expects exactly PAUSED at file:line, then RESUMED and STOPPED after resume, and then an empty
   * queue, so the program must run to its end without another stop. A null timeout means TIMEOUT.
   */
  public void checkStoppedOnBreakpoint(final BlockingQueue<DebuggerState> state, final VirtualFile file,
                                       final int line, @Nullable Long overrideTimeout,
                                       @Nullable Consumer<? super XDebugSession> additionalVerification)
      throws InterruptedException, IOException {
    // waitFor returns null on timeout, so a timeout shows up as a failed equality with PAUSED.
    assertEquals(DebuggerState.PAUSED, waitFor(state, overrideTimeout));
    XDebuggerAssertions.assertCurrentPosition(mySession, file, line);
    if (additionalVerification != null) {
      additionalVerification.consume(mySession);
    }
    mySession.resume();
    assertEquals(DebuggerState.RESUMED, waitFor(state, overrideTimeout));
    assertEquals(DebuggerState.STOPPED, waitFor(state, overrideTimeout));
    assertEquals(0, state.size());
  }

  /**
   * Destroys the process, waits for its handler (printing a stack trace if it does not stop),
   * disposes its session, and finally empties its state log.
   */
  private static void destroyProcess(CidrDebugProcess process) {
    ProcessHandler handler = process.getProcessHandler();
    handler.destroyProcess();
    if (!CidrExecutionFixture.waitFor(handler)) {
      new Throwable("Cannot stop debugger process").printStackTrace();
    }

    XDebuggerAssertions.disposeDebugSession(process.getSession());

    // Polls states until STOPPED or an empty log and then clears the rest, so no logged state
    // outlives the process.
    final ArrayDeque<DebuggerState> logsQueue = process.getUserData(DEBUG_STATE_LOGS_KEY);
    if (logsQueue != null) {
      DebuggerState state = logsQueue.size() > 0 ? logsQueue.poll() : null;
      while (state != null && state != DebuggerState.STOPPED) {
        state = logsQueue.size() > 0 ? logsQueue.poll() : null;
      }
      logsQueue.clear();
    }
  }

  /**
   * Waits on the debug process handler if a session is active; otherwise the execution fixture
   * waits on its own handler.
   */
  public boolean waitForProcessHandler() {
    if (myDebugProcess != null) {
      return CidrExecutionFixture.waitFor(myDebugProcess.getProcessHandler());
    }
    return myExecutionFixture.waitForProcessHandler();
  }

  /**
   * Does nothing when no debug process is current. The driver is set to null only after its queued
   * handler calls are processed, so late callbacks do not run against a cleared field.
   */
  public void disposeSession(final boolean willDestroyProcess) {
    if (myDebugProcess != null) {
      if (willDestroyProcess) destroyProcess(myDebugProcess);
      else myAllProcesses.add(myDebugProcess);
      myDebugProcess = null;
      if (myDriver != null) {
        myDriver.waitHandlerProcessed();
        myDriver = null;
      }
    }
  }

  /**
   * Parent for driver handlers and spy session listeners; tearDown disposes it to remove them.
   */
  private final Disposable myDisposable = Disposer.newDisposable();

  /**
   * The current session is destroyed first, then listeners are removed, then every retained
   * process is destroyed, and breakpoints are cleared last.
   */
  public void tearDown() {
    disposeSession(true);
    Disposer.dispose(myDisposable);

    for (CidrDebugProcess process : myAllProcesses) {
      destroyProcess(process);
    }
    myAllProcesses.clear();

    clearBreakpoints();
  }

  /**
   * Breakpoints are removed only while the project is still open.
   */
  protected void clearBreakpoints() {
    CidrProjectFixtureBase projectFixture = myExecutionFixture.getProjectFixture();
    if (projectFixture.isProjectOpened()) {
      Project project = projectFixture.getProject();
      XDebuggerAssertions.removeAllBreakpoints(project);
    }
  }

  /**
   * Stops any earlier driver, registers the handler, and creates and starts a new driver. A spy
   * handler then logs each event and, when eventFilter is given, queues the non-null mapped
   * results. Without a filter the method returns null.
   */
  @Contract("_, _, !null->!null; _, _, null->null")
  protected <T> BlockingQueue<? extends T> startDriver(@Nullable DebuggerDriver.Handler handler,
                                                       @Nullable Function.Mono<GeneralCommandLine> driverCommandLineConfigurator,
                                                       @Nullable EventFilter<DriverEvent, T> eventFilter)
      throws ExecutionException {
    stopDebugDriver();
    if (handler != null) addDriverHandler(handler);
    myDriverConfiguration = createDriverConfiguration(driverCommandLineConfigurator);
    myDriver = createDriver(myDriverConfiguration);
    // Driver output is redirected to files before the process handler starts.
    myDriver.setRedirectOutputToFiles(true);
    myDriver.getProcessHandler().startNotify();
    isStarted = true;

    // The spy applies the filter in PROBE mode, so a non-matching event yields null and is only
    // logged.
    return spyOnDriverEvents((event, mode) -> {
      T mapped = eventFilter == null ? null : eventFilter.apply(event, mode);
      // Marks events with ○ when not mapped and ● when mapped, and appends the mapped value after
      // ▶▶▶ when it is a different object.
      CidrDebuggerLog.LOG.debug((mapped == null ? "○ " : "● ") + event + (mapped == null || mapped == event ? "" : " ▶▶▶ " + mapped));
      return mapped;
    }, eventFilter == null ? null : new LinkedBlockingQueue<>());
  }

  /**
   * Asks the driver process to stop and waits 3 s; if it is still alive and the OS can kill it,
   * kills it and waits 1 s more. It then waits for pending handler calls and calls checkErrors on
   * the driver.
   */
  protected void stopDebugDriver() throws ExecutionException {
    if (myDriver != null && isStarted) {
      final BaseProcessHandler<?> processHandler = myDriver.getProcessHandler();
      processHandler.destroyProcess();
      if (!processHandler.waitFor(3000)) {
        CidrDebuggerLog.LOG.warn("cannot destroy driver process, killing...");
        final Process process = processHandler.getProcess();
        if (OSProcessHandler.processCanBeKilledByOS(process)) {
          OSProcessUtil.killProcess(process);
          if (!processHandler.waitFor(1000)) {
            CidrDebuggerLog.LOG.warn("cannot kill driver process.");
          }
        }
      }
      isStarted = false;
      // Handler calls still queued are processed before errors are checked, so errors they report
      // are seen.
      myDriver.waitHandlerProcessed();
      myDriver.checkErrors();
    }
  }

  /**
   * The driver receives the multicaster, so it reaches every handler registered with the
   * dispatcher, including ones added later.
   */
  @NotNull
  protected DebuggerDriver createDriver(@NotNull DebuggerDriverConfiguration runInfo) throws ExecutionException {
    return runInfo.createDriver(myDriverHandlerEventDispatcher.getMulticaster(), getArchitectureType());
  }

  /**
   * Handlers live until myDisposable is disposed in tearDown; there is no per-driver removal.
   */
  protected void addDriverHandler(@NotNull final DebuggerDriver.Handler handler) {
    myDriverHandlerEventDispatcher.addListener(handler, myDisposable);
  }

  /**
   * Returns a new queue that receives every event the filter maps to a non-null value.
   */
  @NotNull
  protected <T> BlockingQueue<T> spyOnDriverEvents(@NotNull final EventFilter<DriverEvent, T> eventFilter) {
    return spyOnDriverEvents(eventFilter, new LinkedBlockingQueue<>());
  }

  /**
   * Registers a handler that wraps each driver callback in a DriverEvent of the matching kind and
   * runs eventFilter in PROBE mode. Non-null results are added to stopPlaces. A null stopPlaces
   * still runs the filter, which startDriver uses for logging.
   */
  @Contract("_, !null->!null; _, null->null")
  protected <T> BlockingQueue<T> spyOnDriverEvents(@NotNull final EventFilter<DriverEvent, T> eventFilter,
                                                   @Nullable final BlockingQueue<T> stopPlaces) {
    addDriverHandler(new CidrDebuggerTestCase.NullHandler() {
      private void handleDriverEvent(@NotNull final DriverEvent event) {
        final T t = eventFilter.apply(event, EventFilter.Mode.PROBE);
        if (t != null && stopPlaces != null) {
          stopPlaces.add(t);
        }
      }

      @Override
      public void handleRunning() {
        handleDriverEvent(new DriverEvent(DriverEvent.Kind.RUNNING));
      }

      @Override
      public void handleTargetTerminated(@NotNull DebuggerDriver.ExitStatus exitStatus) {
        handleDriverEvent(new DriverFinishedEvent(DriverEvent.Kind.FINISHED, exitStatus));
      }

      @Override
      public void handleBreakpoint(@NotNull final DebuggerDriver.StopPlace place, final int id) {
        handleDriverEvent(new DriverCodepointEvent(DriverEvent.Kind.BREAKPOINT, place, id));
      }

      @Override
      public void handleWatchpoint(@NotNull final DebuggerDriver.StopPlace place, final int id) {
        handleDriverEvent(new DriverCodepointEvent(DriverEvent.Kind.WATCHPOINT, place, id));
      }

      @Override
      public void handleSignal(@NotNull final DebuggerDriver.StopPlace place,
                               @NotNull final String signal,
                               @NotNull final String description) {
        handleDriverEvent(new DriverSuspendEvent(DriverEvent.Kind.SIGNAL, place, signal, description));
      }

      @Override
      public void handleException(@NotNull final DebuggerDriver.StopPlace place, @NotNull final Address exceptionAddress, @Nullable final String file,
                                  @Nullable final DebuggerSourceFileHash scriptHash, final int line,
                                  @NotNull final String description) {
        handleDriverEvent(new DriverExceptionEvent(DriverEvent.Kind.EXCEPTION, place, description, exceptionAddress, file, scriptHash, line));
      }

      @Override
      public void handleInterrupted(@NotNull final DebuggerDriver.StopPlace place) {
        handleDriverEvent(new DriverSuspendEvent(DriverEvent.Kind.INTERRUPTED, place));
      }

      // The exit status is dropped; only the DEBUGGER_EXITED kind is recorded.
      @Override
      public void handleExited(final int status) {
        handleDriverEvent(new DriverEvent(DriverEvent.Kind.DEBUGGER_EXITED));
      }

      @Override
      public void handleAttached(final int pid) {
        handleDriverEvent(new DriverEvent(DriverEvent.Kind.DEBUGGER_ATTACHED));
      }

      // Connect and attach both map to DEBUGGER_ATTACHED, and disconnect and detach both map to
      // DEBUGGER_DETACHED, so filters cannot tell them apart.
      @Override
      public void handleConnected(@NotNull String connection) {
        handleDriverEvent(new DriverEvent(DriverEvent.Kind.DEBUGGER_ATTACHED));
      }

      @Override
      public void handleDetached() {
        handleDriverEvent(new DriverEvent(DriverEvent.Kind.DEBUGGER_DETACHED));
      }

      @Override
      public void handleDisconnected() {
        handleDriverEvent(new DriverEvent(DriverEvent.Kind.DEBUGGER_DETACHED));
      }

      @Override
      public void handleBreakpointUpdated(@NotNull LLBreakpoint breakpoint) {
        handleDriverEvent(new DriverBreakpointChangedEvent(DriverEvent.Kind.BREAKPOINT_UPDATED, breakpoint));
      }
    });
    return stopPlaces;
  }

  /**
   * Gathers driver output into whole lines, each keeping its trailing newline; a partial last line
   * stays in curString until a later chunk ends it.
   */
  @NotNull
  protected BlockingQueue<String> spyOnOutputLines() {
    BlockingQueue<String> result = new LinkedBlockingQueue<>();
    StringBuilder curString = new StringBuilder();
    addDriverHandler(new CidrDebuggerTestCase.NullHandler() {
      @Override
      public void handleDebuggerOutput(@NotNull String text, @NotNull Key type) {
        // The lookbehind splits after each newline, and limit -1 keeps a trailing empty piece.
        // Example: with "ab" held, "c\nd\ne" splits to ["c\n","d\n","e"], queues "abc\n" and
        // "d\n", and holds "e".
        String[] strings = text.split("(?<=\\n)", -1);
        assert strings.length > 0;
        if (strings.length > 1) {
          // The first piece completes the held partial line, and the buffer is reset before the
          // last piece is appended below.
          strings[0] = curString.append(strings[0]).toString();
          curString.setLength(0);
          result.addAll(Arrays.asList(strings).subList(0, strings.length - 1));
        }
        // The last piece never ends in a newline (it is empty when the text did), so it is always
        // held back.
        curString.append(strings[strings.length - 1]);
      }
    });
    return result;
  }

  /**
   * Waits for the debugger and Swing first so that output already produced is shown. Terminal
   * consoles are read through their widget; any other console is cast to ConsoleViewImpl.
   */
  public String getConsoleText(ConsoleView consoleView) {
    waitForDebuggerAndSwingEvents();
    if (consoleView instanceof TerminalExecutionConsole) {
      return ((TerminalExecutionConsole)consoleView).getTerminalWidget().getText();
    }
    return XDebuggerTestUtil.getConsoleText((ConsoleViewImpl)consoleView);
  }

  public String getConsoleText() {
    return getConsoleText(mySession.getConsoleView());
  }

  /**
   * DOTALL by default lets "." match newlines across the whole console text.
   */
  public void assertConsoleTextMatches(@RegExp String expectedPattern) {
    assertConsoleTextMatches(expectedPattern, Pattern.DOTALL);
  }

  public void assertConsoleTextMatches(@RegExp String expectedPattern, @JdkConstants.PatternFlags int flags) {
    CidrTestCase.assertMatches(getConsoleText(), expectedPattern, flags);
  }

  /**
   * The full console text is the failure message.
   */
  public void assertConsoleTextEndsWith(String expectedSuffix) {
    String text = getConsoleText();
    assertTrue(text, text.endsWith(expectedSuffix));
  }


  /**
   * Reads the debugger's own console of the current process, not the program's console.
   */
  public String getDebuggerConsoleText() {
    return getConsoleText(myDebugProcess.getDebuggerConsole());
  }

  public void assertDebuggerConsoleTextMatches(@RegExp String expectedPattern) {
    assertDebuggerConsoleTextMatches(expectedPattern, Pattern.DOTALL);
  }

  public void assertDebuggerConsoleTextMatches(@RegExp String expectedPattern, @JdkConstants.PatternFlags int flags) {
    CidrTestCase.assertMatches(getDebuggerConsoleText(), expectedPattern, flags);
  }

  public List<XStackFrame> collectFrames() {
    return XDebuggerTestUtil.collectFrames(getSession());
  }

  public List<XStackFrame> collectFrames(@Nullable XExecutionStack stack) {
    return XDebuggerTestUtil.collectFrames(stack, getSession());
  }

  /**
   * Fails the test when no frame's function is exactly "main".
   */
  protected XStackFrame getMainFunctionFrame(List<XStackFrame> stack) {
    return findMainFunctionFrame(stack, true);
  }

  @Contract("_,true->!null")
  protected CidrStackFrame findMainFunctionFrame(List<XStackFrame> stack, boolean isRequired) {
    return findFrame(stack, "main", isRequired);
  }

  @NotNull
  public CidrStackFrame findFrame(List<XStackFrame> stack, String fn) {
    return findFrame(stack, fn, true);
  }

  @NotNull
  public CidrStackFrame findFrameMatching(List<XStackFrame> stack, @RegExp String fnMatcher) {
    return findFrameMatching(stack, fnMatcher, true);
  }

  /**
   * Returns the first frame, in list order, whose function name matches the whole regex. Each
   * frame must be a CidrStackFrame. When required, a miss fails the test and lists all frames;
   * otherwise it returns null.
   */
  @Contract("_,_,true->!null")
  public CidrStackFrame findFrameMatching(List<XStackFrame> stack, @RegExp String fnMatcher, boolean required) {
    for (XStackFrame frame : stack) {
      LLFrame llFrame = ((CidrStackFrame)frame).getFrame();
      if (llFrame.getFunction().matches(fnMatcher)) {
        return ((CidrStackFrame)frame);
      }
    }
    if (required) {
      fail("'" + fnMatcher + "' frame not found among:\n" + StringUtil.join(stack, "\n"));
    }
    return null;
  }

  /**
   * Same as findFrameMatching, but the function name must equal fn exactly.
   */
  @Contract("_,_,true->!null")
  public CidrStackFrame findFrame(List<XStackFrame> stack, String fn, boolean required) {
    for (XStackFrame frame : stack) {
      LLFrame llFrame = ((CidrStackFrame)frame).getFrame();
      if (fn.equals(llFrame.getFunction())) {
        return ((CidrStackFrame)frame);
      }
    }
    if (required) {
      fail("'" + fn + "' frame not found among:\n" + StringUtil.join(stack, "\n"));
    }
    return null;
  }

  /**
   * Expects that collecting the frame's children reports exactly the expected error and returns no
   * values except register groups.
   */
  public static void assertVarCollectingError(final XStackFrame frame, String expected) {
    Pair<List<XValue>, String> result =
      XDebuggerAssertions.collectChildrenWithError(frame);
    assertEquals(expected, result.second);

    List<XValue> varsExceptRegisters = ContainerUtil.filter(result.first, xValue -> !(xValue instanceof CidrRegistersValue));
    UsefulTestCase.assertEmpty(varsExceptRegisters);
  }

  public static void assertFramePresentationMatches(final XStackFrame frame, @Nullable @RegExp final String expected) {
    CidrTestCase.assertMatches(computeFramePresentation(frame), expected);
  }

  @NotNull
  public static String computeFramePresentation(final XStackFrame frame) {
    return XDebuggerAssertions.getFramePresentation(frame);
  }

  /**
   * Builds the expected breakpoint with no condition and compares it by equality.
   */
  public static void assertBreakpoint(final LLBreakpoint b, final int id, final String fileName, final int line) {
    assertBreakpoint(b, id, fileName, line, null);
  }

  protected static void assertBreakpoint(final LLBreakpoint b, final int id, final String fileName, final int line, @Nullable final String condition) {
    assertEquals(new LLBreakpoint(id, fileName, line, condition), b);
  }

  /**
   * Checks the location id and address; the other overloads check the file location, with or
   * without the id.
   */
  protected static void assertBreakpointLocation(@NotNull LLBreakpointLocation lb, @NotNull String id, @NotNull Address address) {
    assertEquals(lb.getId(), id);
    assertEquals(lb.getAddress(), address);
  }

  protected static void assertBreakpointLocation(@NotNull LLBreakpointLocation lb, @NotNull String id, @NotNull FileLocation location) {
    assertEquals(lb.getId(), id);
    assertEquals(lb.getFileLocation(), location);
  }

  protected static void assertBreakpointLocation(@NotNull LLBreakpointLocation lb, @NotNull FileLocation location) {
    assertEquals(lb.getFileLocation(), location);
  }

  protected static void assertBreakpointLocation(@NotNull LLBreakpointLocation lb, @NotNull String id, @NotNull String fileName, int lineNumber) {
    assertBreakpointLocation(lb, id, new FileLocation(fileName, lineNumber));
  }

  protected static void assertBreakpointLocation(@NotNull LLBreakpointLocation lb, @NotNull String fileName, int lineNumber) {
    assertBreakpointLocation(lb, new FileLocation(fileName, lineNumber));
  }

  /**
   * Checks the exact number of items and whether the driver reported more.
   */
  public static void assertResultList(DebuggerDriver.ResultList<?> resultList, int size, boolean hasMore) {
    UsefulTestCase.assertSize(size, resultList.list);
    assertEquals(hasMore, resultList.hasMore);
  }

  /**
   * Both size bounds are inclusive; for example minSize 2 and maxSize 4 accept 2, 3 or 4 items.
   */
  public static void assertResultList(DebuggerDriver.ResultList<?> resultList, int minSize, int maxSize, boolean hasMore) {
    int size = resultList.list.size();
    TestCase.assertTrue("Size : " + size, size >= minSize && size <= maxSize);
    assertEquals(hasMore, resultList.hasMore);
  }

  /**
   * Passes isValid true, so the value must also be valid.
   */
  public static void assertLLValue(@NotNull DebuggerDriver driver, @NotNull LLValue v, @Nullable String name, @Nullable String type,
                                   @Nullable String value, @Nullable Boolean expandable, int childCount,
                                   boolean isStruct) throws Exception {
    assertLLValue(driver, v, name, type, value, expandable, Ref.create(childCount), isStruct, true);
  }

  public static void assertLLValue(@NotNull DebuggerDriver driver, @NotNull LLValue v, @Nullable String name, @Nullable String type,
                                   @Nullable String value, @Nullable Boolean expandable, int childCount) throws Exception {
    assertLLValue(driver, v, name, type, value, expandable, Ref.create(childCount));
  }

  public static void assertLLValue(@NotNull DebuggerDriver driver, @NotNull LLValue v, @Nullable String name, @Nullable String type,
                                   @Nullable String value, @Nullable Boolean mayHaveChildren, @Nullable Ref<Integer> childCount) throws Exception {
    assertLLValue(driver, v, name, type, value, mayHaveChildren, childCount, null, true);
  }

  /**
   * Each null argument skips its check. Driver data is fetched once and printed as "value = data"
   * in every failure message. Float and double values are parsed and compared with a tolerance;
   * all others are compared as strings.
   */
  public static void assertLLValue(@NotNull DebuggerDriver driver, @NotNull LLValue v, @Nullable String name, @Nullable String type,
                                   @Nullable String value, @Nullable Boolean mayHaveChildren, @Nullable Ref<Integer> childCount,
                                   @Nullable Boolean isStruct,
                                   @Nullable Boolean isValid)
      throws DebuggerCommandException, ExecutionException {
    LLValueData data = driver.getData(v);
    String valueStr = v + " = " + data;
    if (name != null) assertEquals(valueStr, name, v.getName());
    if (type != null) assertEquals(valueStr, type, v.getType());
    if (mayHaveChildren != null) assertEquals(valueStr, mayHaveChildren, data.mayHaveChildren());
    // The child count comes from a separate driver query, not from the data fetched above.
    if (childCount != null) assertEquals(valueStr, (int)childCount.get(), driver.getChildrenCount(v));
    if (isStruct != null) assertEquals(valueStr, isStruct, v.getTypeClass() == LLValue.TypeClass.CLASS_STRUCT);
    if (isValid != null) assertEquals(valueStr, isValid, v.isValid());
    if (value != null) {
      // Floats pass within 1e-3, so "3.14" against "3.1405" passes; doubles need to be within
      // 1e-5.
      if ("float".equals(type)) {
        assertEquals(valueStr, Float.parseFloat(value), Float.parseFloat(data.getValue()), EPSF);
      }
      else if ("double".equals(type)) {
        assertEquals(valueStr, Double.parseDouble(value), Double.parseDouble(data.getValue()), EPSD);
      }
      else {
        assertEquals(valueStr, value, data.getValue());
      }
    }
  }

  public static void assertLLValuePresentableValue(@NotNull DebuggerDriver driver,
                                                   @NotNull LLValue v,
                                                   @NotNull String expectedPresentableValue) throws Exception {
    LLValueData data = driver.getData(v);
    String valueStr = v + " = " + data;
    assertEquals(valueStr, expectedPresentableValue, data.getPresentableValue());
  }

  /**
   * The whole presentable value must match the regex.
   */
  public static void assertLLValuePresentableValueMatches(@NotNull DebuggerDriver driver,
                                                          @NotNull LLValue v,
                                                          @NotNull @RegExp String expectedPresentableValuePattern) throws Exception {
    LLValueData data = driver.getData(v);
    String valueStr = v + " = " + data;
    assertTrue("Expected pattern: " + expectedPresentableValuePattern + " Actual value: " + valueStr,
               data.getPresentableValue().matches(expectedPresentableValuePattern));
  }

  /**
   * Tolerances for float (1e-3) and double (1e-5) comparisons in assertLLValue.
   */
  public static final float EPSF = 1e-3f;
  public static final double EPSD = 1e-5;

  /**
   * Names must match checks in order; assertUnorderedLLValues compares the same names in any
   * order.
   */
  public static void assertLLValues(DebuggerDriver.ResultList<LLValue> vars, boolean hasMore, String... checks) {
    UsefulTestCase.assertOrderedEquals(ContainerUtil.map(vars.list, value -> value.getName()), checks);
    assertEquals(hasMore, vars.hasMore);
  }

  public static void assertUnorderedLLValues(DebuggerDriver.ResultList<LLValue> vars, boolean hasMore, String... checks) {
    assertUnorderedLLValues(vars.list, checks);
    assertEquals(hasMore, vars.hasMore);
  }

  public static void assertUnorderedLLValues(List<LLValue> vars, String... checks) {
    UsefulTestCase.assertSameElements(ContainerUtil.map(vars, value -> value.getName()), checks);
  }

  /**
   * Evaluates in the current session and gives up after EVAL_TIMEOUT; the pair holds the value and
   * an error text.
   */
  public Pair<XValue, String> evaluate(final String expr) {
    return XDebuggerTestUtil.evaluate(getSession(), expr, EVAL_TIMEOUT);
  }

  @NotNull
  public static XValue findVar(Collection<XValue> vars, String name) {
    return XDebuggerTestUtil.findVar(vars, name);
  }

  /**
   * Null num, fileName, line or pattern skips that check. The program counter is always checked:
   * it must be set when hasProgramCounter is true and empty otherwise.
   */
  public void assertFrame(LLFrame actual, @Nullable Integer num, @Nullable String fileName, @Nullable Integer line,
                          @RegExp @Nullable String pattern, final boolean hasProgramCounter) {
    String msg = actual.toString();
    if (num != null) {
      assertEquals("Invalid frame number for " + msg, (int)num, actual.getIndex());
    }
    if (fileName != null) {
      assertEquals("Invalid file name for " + msg, fileName, actual.getFile());
    }
    if (line != null) {
      assertEquals("Invalid line for " + msg, (int)line, actual.getLine());
    }
    assertFunctionName("Invalid frame func name  for " + msg, actual.getFunction(), pattern);

    if (hasProgramCounter) {
      assertFalse("Missing program counter for " + msg, actual.getProgramCounter().isNull());
    }
    else {
      assertTrue("Program counter should not be specified for " + msg, actual.getProgramCounter().isNull());
    }
  }

  /**
   * A null pattern skips the check; the whole function name must match the regex.
   */
  public void assertFunctionName(@NotNull String msg, @Nullable String function, @RegExp @Nullable String expectedPattern) {
    if (expectedPattern != null) {
      assertTrue(msg + "\nExpected: " + expectedPattern + "\nActual: " + function + "\n", function.matches(expectedPattern));
    }
  }

  public List<XExecutionStack> collectThreads() {
    return XDebuggerTestUtil.collectThreads(getSession());
  }

  /**
   * On macOS the first thread whose frames include "main" wins. On every platform it then looks
   * for a thread whose display name holds the fixed main-thread name, and it fails if neither
   * search finds one.
   */
  @NotNull
  protected XExecutionStack getMainThread(List<XExecutionStack> stacks) {
    if (SystemInfo.isMac) {
      for (XExecutionStack stack : stacks) {
        if (findMainFunctionFrame(collectFrames(stack), false) != null) {
          return stack;
        }
      }
    }
    for (XExecutionStack stack : stacks) {
      if (stack.getDisplayName().contains("com.apple.main-thread")) {
        return stack;
      }
    }
    // Assert.fail always throws; the throw after it only satisfies the required return.
    fail("Main thread not found in " + stacks);
    throw new RuntimeException();
  }

  /**
   * Returns the first value with that exact name, or null if none has it.
   */
  public static LLValue findVariable(final String name, final Collection<LLValue> vars) {
    for (LLValue v : vars) {
      if (name.equals(v.getName())) {
        return v;
      }
    }
    return null;
  }

  public static <T> T waitFor(BlockingQueue<T> q) throws InterruptedException {
    return CidrExecutionFixture.waitFor(q, (long)TIMEOUT);
  }

  /**
   * A null timeout means TIMEOUT; these overloads return what CidrExecutionFixture.waitFor
   * returns, which callers treat as null on timeout.
   */
  public static <T> T waitFor(BlockingQueue<T> q, @Nullable Long overrideTimeout) throws InterruptedException {
    return overrideTimeout == null ? CidrExecutionFixture.waitFor(q, (long)TIMEOUT) : CidrExecutionFixture.waitFor(q, overrideTimeout.longValue());
  }

  public static <T> T waitFor(BlockingQueue<T> q, long timeout) throws InterruptedException {
    return CidrExecutionFixture.waitFor(q, timeout);
  }

  public static <T> T waitFor(FutureResult<T> f) throws InterruptedException {
    return CidrExecutionFixture.waitFor(f, (long)TIMEOUT);
  }


  public static boolean waitFor(Semaphore s) throws InterruptedException {
    return CidrExecutionFixture.waitFor(s, (long)TIMEOUT);
  }

  public static boolean waitFor(Semaphore s, long timeout) throws InterruptedException {
    return CidrExecutionFixture.waitFor(s, timeout);
  }

  public static <T> T waitFor(FutureResult<T> f, long timeout) throws InterruptedException {
    return CidrExecutionFixture.waitFor(f, timeout);
  }

  public static boolean waitFor(ProcessHandler h) {
    return CidrExecutionFixture.waitFor(h, (long)TIMEOUT);
  }

  public static boolean waitFor(ProcessHandler h, long timeout) {
    return CidrExecutionFixture.waitFor(h, timeout);
  }

  @NotNull
  public static String waitOrDrainUntilLine(@NotNull BlockingQueue<String> lines, @NotNull Pattern pattern) throws InterruptedException {
    return waitOrDrainUntilLine(lines, pattern, TIMEOUT);
  }

  /**
   * Discards lines until one fully matches pattern. The timeout applies to each line, not to the
   * whole search. Lines from spyOnOutputLines keep their trailing newline, which the pattern must
   * allow.
   */
  @NotNull
  public static String waitOrDrainUntilLine(@NotNull BlockingQueue<String> lines, @NotNull Pattern pattern, int timeout) throws InterruptedException {
    for (;;) {
      final String line = waitFor(lines, timeout);
      if (line == null) {
        throw new TimeoutAssertionFailedError("Timeout (" + timeout + " ms) while waiting for line matching: " + pattern);
      }
      if (pattern.matcher(line).matches()) {
        return line;
      }
    }
  }

  @NotNull
  public static <T, R> R waitForEvent(@NotNull BlockingQueue<? extends T> events, @NotNull EventFilter<T, R> eventFilter) throws InterruptedException {
    return waitForEvent(events, eventFilter, TIMEOUT);
  }

  /**
   * A timeout throws TimeoutAssertionFailedError naming the filter; otherwise the event is checked
   * in ASSERT mode, which fails the test on a mismatch.
   */
  @NotNull
  protected static <T, R> R waitForEvent(@NotNull BlockingQueue<? extends T> events, @NotNull EventFilter<T, R> eventFilter,
                                         long timeout) throws InterruptedException {
    final T event = CidrExecutionFixture.waitFor(events, timeout);
    if (event == null) {
      throw new TimeoutAssertionFailedError("Timeout (" + timeout + " ms) while waiting for event: " + eventFilter);
    }
    return assertEvent(event, eventFilter);
  }

  /**
   * ASSERT mode lets filters with a pre-assert run it; a null result fails with the expected
   * filter and the actual event.
   */
  @NotNull
  public static <T, R> R assertEvent(@NotNull T event, @NotNull EventFilter<T, R> filter) {
    final R result = filter.apply(event, EventFilter.Mode.ASSERT);
    if (result == null) {
      TestCase.fail("Expected " + filter + ": got " + event);
    }
    return result;
  }

  /**
   * Returns the state unchanged here; subclasses may adapt the expected state filter for their
   * backend.
   */
  @NotNull
  public EventFilter<DebuggerState, DebuggerState> fixupDebuggerStateFilter(@NotNull DebuggerState eventFilter) {
    return eventFilter;
  }

  /**
   * Returns the kind unchanged here; subclasses may adapt the expected driver event filter.
   */
  @NotNull
  public <T extends DriverEvent> EventFilter<DriverEvent, T> fixupDriverEventFilter(@NotNull DriverEvent.Kind<T> eventFilter) {
    return eventFilter;
  }

  /**
   * Matches the events that end a run or stop the target; RUNNING, attach, detach, exit and
   * breakpoint updates are not included.
   */
  @NotNull
  public EventFilter<DriverEvent, DriverEvent> targetExecutionCheckpointEvents() {
    return EventFilter.anyOf(
      DriverEvent.Kind.FINISHED, DriverEvent.Kind.BREAKPOINT, DriverEvent.Kind.WATCHPOINT,
      DriverEvent.Kind.SIGNAL, DriverEvent.Kind.EXCEPTION, DriverEvent.Kind.INTERRUPTED);
  }

  public static <T> void assertNoMoreEvents(@NotNull BlockingQueue<T> events) throws InterruptedException {
    assertNoMoreEvents(events, 200);
  }

  /**
   * Waits up to the delay and fails if anything arrives. The message names lines, driver events or
   * session events, chosen by the type of the item that arrived.
   */
  public static <T> void assertNoMoreEvents(@NotNull BlockingQueue<T> events, long noEventCheckDelay) throws InterruptedException {
    final T event = CidrExecutionFixture.waitFor(events, noEventCheckDelay);
    String eventType = event instanceof String ? "lines" : (event instanceof DriverEvent ? "driver events" : (event instanceof DebuggerState ? "session events" : "events"));
    TestCase.assertNull("No more " + eventType + " expected", event);
  }

  /**
   * Tests a match in PROBE mode, so no pre-assert runs and nothing fails.
   */
  public static <T> boolean isEvent(@NotNull T event, @NotNull CidrDebuggingFixture.EventFilter<T, ?> filter) {
    final Object result = filter.apply(event, CidrDebuggingFixture.EventFilter.Mode.PROBE);
    return result != null;
  }

  /**
   * True only if the filter matches in PROBE mode and the predicate accepts the mapped result.
   */
  public static <T, R> boolean probeEvent(@NotNull T event, @NotNull CidrDebuggingFixture.EventFilter<T, R> filter,
                                          @NotNull Predicate<R> predicate) {
    final R result = filter.apply(event, CidrDebuggingFixture.EventFilter.Mode.PROBE);
    return result != null && predicate.test(result);
  }

  /**
   * A null result means no match, and a non-null result is the event mapped to R. Queues, waits
   * and asserts all rely on this rule.
   */
  public interface EventFilter<T, R> {
    @Nullable
    R apply(@NotNull T event, @NotNull Mode mode);

    /**
     * PROBE only tests for a match; ASSERT is used by assertEvent, where pre-assert checks run.
     */
    enum Mode {PROBE, ASSERT}

    /**
     * Wraps delegate and shows this filter's text followed by "***", so derived filters stay
     * readable in failure messages.
     */
    @NotNull
    default EventFilter<T, R> derive(@NotNull EventFilter<T, R> delegate) {
      return new EventFilter<T, R>() {
        @Nullable
        @Override
        public R apply(@NotNull T event, @NotNull Mode mode) {
          return delegate.apply(event, mode);
        }

        @Override
        public String toString() {
          return EventFilter.this + "***";
        }
      };
    }

    /**
     * The consumer runs only in ASSERT mode, before this filter is applied. A null consumer
     * returns this filter unchanged.
     */
    @NotNull
    default EventFilter<T, R> withPreAssert(@Nullable java.util.function.Consumer<T> preAssert) {
      return preAssert == null ? this : derive((event, mode) -> {
        if (mode == Mode.ASSERT) preAssert.accept(event);
        return apply(event, mode);
      });
    }

    /**
     * Filters are tried in array order and the first non-null result wins. An empty array matches
     * nothing.
     */
    class AnyOf<R, T> implements EventFilter<T, R> {
      @NotNull private final EventFilter<? super T, ? extends R>[] myFilters;

      public AnyOf(@NotNull EventFilter<? super T, ? extends R>... filters) {
        myFilters = filters;
      }

      @Nullable
      @Override
      public R apply(@NotNull T event, @NotNull Mode mode) {
        for (EventFilter<? super T, ? extends R> filter : myFilters) {
          R apply = filter.apply(event, mode);
          if (apply != null) {
            return apply;
          }
        }
        return null;
      }

      @Override
      public String toString() {
        return Arrays.toString(myFilters);
      }
    }

    /**
     * Also the way targetExecutionCheckpointEvents combines its six kinds.
     */
    @SafeVarargs
    @NotNull
    static <T, R> EventFilter<T, R> anyOf(@NotNull EventFilter<? super T, ? extends R>... filters) {
      return new AnyOf<R, T>(filters);
    }
  }

  /**
   * Each constant is a filter that matches only itself, so a state can be passed straight to
   * waitForEvent.
   */
  public enum DebuggerState implements EventFilter<DebuggerState, DebuggerState> {
    PAUSED, RESUMED, STOPPED;

    @Nullable
    public DebuggerState apply(@NotNull DebuggerState state, @NotNull Mode mode) {
      return state == this ? state : null;
    }
  }

  /**
   * A driver callback carried as an event: its kind, a display name that defaults to the kind's
   * name, and an optional description.
   */
  public static class DriverEvent {
    /**
     * Each kind is a filter that matches events created with this exact instance and casts them to
     * the event class named by its type parameter.
     */
    public static class Kind<T extends DriverEvent> implements EventFilter<DriverEvent, T> {
      public static final Kind<DriverEvent> RUNNING = new Kind<>("RUNNING");
      public static final Kind<DriverFinishedEvent> FINISHED = new Kind<>("FINISHED");
      public static final Kind<DriverCodepointEvent> BREAKPOINT = new Kind<>("BREAKPOINT");
      public static final Kind<DriverCodepointEvent> WATCHPOINT = new Kind<>("WATCHPOINT");
      public static final Kind<DriverSuspendEvent> SIGNAL = new Kind<>("SIGNAL");
      public static final Kind<DriverExceptionEvent> EXCEPTION = new Kind<>("EXCEPTION");
      public static final Kind<DriverSuspendEvent> INTERRUPTED = new Kind<>("INTERRUPTED");
      public static final Kind<DriverEvent> DEBUGGER_ATTACHED = new Kind<>("DEBUGGER_ATTACHED");
      public static final Kind<DriverEvent> DEBUGGER_DETACHED = new Kind<>("DEBUGGER_DETACHED");
      public static final Kind<DriverEvent> DEBUGGER_EXITED = new Kind<>("DEBUGGER_EXITED");
      public static final Kind<DriverBreakpointChangedEvent> BREAKPOINT_UPDATED = new Kind<>("BREAKPOINT_UPDATED");
      @NotNull private final String name;

      public Kind(@NotNull String name) {
        this.name = name;
      }

      @Nullable
      @Override
      public T apply(@NotNull DriverEvent event, @NotNull Mode mode) {
        // Kinds are compared by identity. The unchecked cast holds because each event is created
        // with the kind that matches its class, for example BREAKPOINT with DriverCodepointEvent.
        return event.myKind == this ? (T)event : null;
      }

      @Override
      public String toString() {
        return name;
      }
    }

    /**
     * Kind given at creation; Kind.apply compares against it.
     */
    @NotNull private final Kind<?> myKind;
    @NotNull public final String name;
    @Nullable public final String description;

    public DriverEvent(@NotNull Kind<?> kind) {
      this(kind, null, null);
    }

    public DriverEvent(@NotNull Kind<?> kind, @Nullable String name, @Nullable String description) {
      myKind = kind;
      // A null name falls back to the kind's name, so toString shows a name only when it differs.
      this.name = ObjectUtils.notNull(name, kind.name);
      this.description = description;
    }

    @Override
    public String toString() {
      // The name appears only when it differs from the kind's, and the description gets a " @"
      // prefix. Example: FINISHED with description "exited" prints "FINISHED ( @exited)".
      String info = StringUtil.join(ContainerUtil.packNullables(name.equals(myKind.name) ? null : name,
                                                                description == null ? null : (" @" + description)),
                                    ": ");
      return myKind + (info.isEmpty() ? "" : (" (" + info + ")"));
    }
  }


  /**
   * Event for a stop of the target, with the place where it stopped; toString appends it after
   * "@".
   */
  public static class DriverSuspendEvent extends DriverEvent {
    @NotNull public final DebuggerDriver.StopPlace stopPlace;

    public DriverSuspendEvent(@NotNull Kind<? extends DriverSuspendEvent> kind, @NotNull DebuggerDriver.StopPlace stopPlace) {
      this(kind, stopPlace, null, null);
    }

    public DriverSuspendEvent(@NotNull Kind<? extends DriverSuspendEvent> kind, @NotNull DebuggerDriver.StopPlace stopPlace,
                              @Nullable String name, @Nullable String description) {
      super(kind, name, description);
      this.stopPlace = stopPlace;
    }

    @Override
    public String toString() {
      return super.toString() + "@" + stopPlace;
    }
  }

  /**
   * Exception stop that also carries the reported address, source file, file hash and line, each
   * possibly absent.
   */
  public static class DriverExceptionEvent extends DriverSuspendEvent {
    @Nullable public final Address exceptionAddress;
    @Nullable public final String exceptionFile;
    @Nullable public final DebuggerSourceFileHash exceptionHash;
    public final int exceptionLine;

    public DriverExceptionEvent(@NotNull Kind<? extends DriverExceptionEvent> kind, @NotNull DebuggerDriver.StopPlace place,
                                @Nullable String description,
                                final @Nullable Address exceptionAddress,
                                @Nullable String file,
                                @Nullable DebuggerSourceFileHash hash,
                                int line) {
      // No name is passed, so the event displays under its kind name.
      super(kind, place, null, description);
      this.exceptionAddress = exceptionAddress;
      exceptionFile = file;
      exceptionHash = hash;
      exceptionLine = line;
    }
  }

  /**
   * Breakpoint or watchpoint stop; number is the id the driver reported.
   */
  public static class DriverCodepointEvent extends DriverSuspendEvent {
    public final int number;

    public DriverCodepointEvent(@NotNull Kind<? extends DriverCodepointEvent> kind, @NotNull DebuggerDriver.StopPlace place, int num) {
      super(kind, place);
      number = num;
    }
  }

  /**
   * Sent when the driver reports a changed breakpoint; toString appends the breakpoint.
   */
  public static class DriverBreakpointChangedEvent extends DriverEvent {
    @NotNull public final LLBreakpoint breakpoint;

    public DriverBreakpointChangedEvent(@NotNull Kind<? extends DriverBreakpointChangedEvent> kind, @NotNull LLBreakpoint breakpoint) {
      super(kind);
      this.breakpoint = breakpoint;
    }

    @Override
    public String toString() {
      return super.toString() + ": " + breakpoint;
    }
  }

  /**
   * Target termination carrying the exit status, whose description becomes the event's
   * description.
   */
  public static class DriverFinishedEvent extends DriverEvent {
    @NotNull public final DebuggerDriver.ExitStatus exitStatus;

    public DriverFinishedEvent(@NotNull Kind<?> kind, @NotNull DebuggerDriver.ExitStatus status) {
      super(kind, null, status.description);
      exitStatus = status;
    }
  }
}
