/*
 * Base for CIDR integration tests built on UsefulTestCase. The constructor boots the shared test
 * application behind a static flag, so later instances skip it. setUp checks free disk space, then
 * builds fixtures in a fixed order from overridable factory methods (test data, project,
 * execution, debugging, code insight); tearDown undoes them in reverse. Static helpers let EDT
 * code wait on background work while pumping the IDE event queue, skip tests by host OS or CPU
 * architecture, assert regex or substring matches, and look up annotations up the class chain.
 * Most delegating helpers need setUp to have created the matching fixture first.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ShutDownTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.impl.VfsRootAccess;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.DebugUtil;
import com.intellij.testFramework.PlatformTestUtil;
import com.intellij.testFramework.RunAll;
import com.intellij.testFramework.TestApplicationManager;
import com.intellij.testFramework.TestLoggerFactory;
import com.intellij.testFramework.UsefulTestCase;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ThrowableRunnable;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.system.CpuArch;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.execution.CidrExecutionFixture;
import com.jetbrains.cidr.toolchains.OSType;

import java.io.File;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.assertj.core.api.Assumptions;
import org.hamcrest.number.OrderingComparison;
import org.intellij.lang.annotations.JdkConstants;
import org.intellij.lang.annotations.RegExp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Assert;
import org.junit.Assume;

public abstract class CidrTestCaseBase<
  PROJECT_FIXTURE extends CidrProjectFixtureBase,
  EXECUTION_FIXTURE extends CidrExecutionFixture<PROJECT_FIXTURE>,
  DEBUGGING_FIXTURE extends CidrDebuggingFixtureMarker,
  CODE_INSIGHT_FIXTURE extends CidrCodeInsightFixtureMarker>
  extends UsefulTestCase implements CidrProjectDependentFixtureBase {

  /**
   * Each check calls JUnit Assume, so a host mismatch skips the test rather than failing it. The
   * OS comes from an injected supplier and is read on every call.
   */
  public static class SystemAssumption {
    /**
     * Shared instance backed by the running host; OSType.getCurrent is queried on every check.
     */
    @NotNull static final SystemAssumption LOCAL_INSTANCE = new SystemAssumption(OSType::getCurrent);

    @NotNull private final Supplier<OSType> myOSTypeSupplier;

    public SystemAssumption(@NotNull Supplier<OSType> osTypeSupplier) {
      myOSTypeSupplier = osTypeSupplier;
    }

    public void isWindows() {
      Assume.assumeTrue("Windows host only", myOSTypeSupplier.get() == OSType.WIN);
    }

    public void isUnix() {
      // Unix here means any OSType other than WIN, so Mac and Linux hosts both pass.
      Assume.assumeTrue("Unix host only", myOSTypeSupplier.get() != OSType.WIN);
    }

    public void isLinux() {
      Assume.assumeTrue("Linux host only", myOSTypeSupplier.get() == OSType.LINUX);
    }

    public void isMac() {
      Assume.assumeTrue("Mac host only", myOSTypeSupplier.get() == OSType.MAC);
    }

    public void isNotWindows() {
      Assume.assumeFalse("not for Windows host", myOSTypeSupplier.get() == OSType.WIN);
    }

    public void isNotUnix() {
      // Inverse of isUnix: passes only when the supplier reports WIN.
      Assume.assumeFalse("not for Unix host", myOSTypeSupplier.get() != OSType.WIN);
    }

    public void isNotLinux() {
      Assume.assumeFalse("not for Linux host", myOSTypeSupplier.get() == OSType.LINUX);
    }

    public void isNotMac() {
      Assume.assumeFalse("not for Mac host", myOSTypeSupplier.get() == OSType.MAC);
    }
  }

  /**
   * Same skip-on-mismatch pattern as SystemAssumption, using the CPU architecture from an injected
   * supplier.
   */
  public static class ArchitectureAssumption {
    /**
     * Maps the JVM's reported CpuArch to an ArchitectureType each time a check runs.
     */
    @NotNull static final ArchitectureAssumption LOCAL_INSTANCE = new ArchitectureAssumption(() -> ArchitectureType.forVmCpuArch(CpuArch.CURRENT));

    @NotNull private final Supplier<ArchitectureType> myArchSupplier;

    public ArchitectureAssumption(@NotNull Supplier<ArchitectureType> architectureTypeSupplier) {
      myArchSupplier = architectureTypeSupplier;
    }

    /**
     * Accepts either the 32-bit (I386) or the 64-bit (X86_64) x86 variant.
     */
    public void isX86orX64() {
      ArchitectureType arch = myArchSupplier.get();
      Assume.assumeTrue("x86 or x86_64 host only",
                        arch == ArchitectureType.X86_64 || arch == ArchitectureType.I386);
    }

    public void isX86() {
      Assume.assumeTrue("x86 host only", myArchSupplier.get() == ArchitectureType.I386);
    }

    public void isX64() {
      Assume.assumeTrue("x86_64 host only", myArchSupplier.get() == ArchitectureType.X86_64);
    }

    public void isAarch64() {
      Assume.assumeTrue("Aarch64 host only", myArchSupplier.get() == ArchitectureType.ARM64);
    }
  }
  /**
   * Static, so it is shared by every test instance loaded with this class. It is volatile so a set
   * made on one thread is seen on others.
   */
  private static volatile boolean platformInitialized = false;
  /**
   * Roots this instance has already opened for VFS access. registerAllowedRoots uses it to skip
   * repeats. Entries leave the list when the disposable they were registered with is disposed.
   */
  private final List<String> myAllAllowedRoots = new ArrayList<>();

  protected CidrTestDataFixture myTestDataFixture;
  protected PROJECT_FIXTURE myProjectFixture;
  protected EXECUTION_FIXTURE myExecutionFixture;
  protected DEBUGGING_FIXTURE myDebuggingFixture;
  protected CODE_INSIGHT_FIXTURE myCodeInsightFixture;

  /**
   * Consulted only after an execution fixture has been created; returning null leaves the test
   * without a debugging fixture.
   */
  @Nullable
  protected DEBUGGING_FIXTURE createDebuggingFixture() {
    return null;
  }

  /**
   * Integer.MAX_VALUE seconds is about 68 years, so in practice this waits until the task ends.
   * The TimeoutException is therefore swallowed.
   */
  protected static void waitForTaskAndDispatchEvents(@NotNull ThrowableRunnable<Throwable> task) throws ExecutionException, InterruptedException {
    try {
      waitForTaskAndDispatchEvents(task, Integer.MAX_VALUE, TimeUnit.SECONDS);
    } catch (TimeoutException ignored) {
    }
  }

  /**
   * The task runs on a pooled thread while the calling thread pumps events. waitAndDispatchEvents
   * asserts that the caller is the EDT. A throwable from the task comes back as an
   * ExecutionException from future.get.
   */
  protected static void waitForTaskAndDispatchEvents(@NotNull ThrowableRunnable<Throwable> task, long timeout, @NotNull TimeUnit unit)
    throws ExecutionException, InterruptedException, TimeoutException {
    final CompletableFuture<Object> taskCompletedFuture = new CompletableFuture<>();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        task.run();
      }
      catch (Throwable thr) {
        taskCompletedFuture.completeExceptionally(thr);
        return;
      }
      finally {
        // The finally runs even after the catch's return. complete has no effect once
        // completeExceptionally has finished the future, so a failure is kept; on success this is
        // what completes it.
        taskCompletedFuture.complete(true);
      }
    });

    waitAndDispatchEvents(taskCompletedFuture, timeout, unit);
  }

  /**
   * Waits with no practical limit, like the task variant above.
   */
  public static void waitAndDispatchEvents(@NotNull Future<?> future) throws ExecutionException, InterruptedException {
    try {
      waitAndDispatchEvents(future, Integer.MAX_VALUE, TimeUnit.SECONDS);
    } catch (TimeoutException ignored) {
    }
  }

  /**
   * Initialising here means the application exists before setUp or any fixture code runs.
   */
  protected CidrTestCaseBase() {
    initTestFramework();
  }

  public void initTestFramework() {
    // The logger factory is set on every construction; only the platform boot is guarded by the
    // flag.
    Logger.setFactory(TestLoggerFactory.class);
    if (!platformInitialized) {
      // The flag is set before the boot is attempted, so it is never retried; a failing boot ends
      // in platformInitializationFailed.
      platformInitialized = true;
      initPlatform();
    }
  }

  private void initPlatform() {
    try {
      TestApplicationManager app = TestApplicationManager.getInstance();

      // On JVM shutdown, project-fixture statics are cleared first, then the application is
      // disposed on the EDT. Errors are printed and logged, not rethrown.
      ShutDownTracker.getInstance().registerShutdownTask(() -> {
        try {
          CidrProjectFixtureBase.cleanupStatics();
          ApplicationManager.getApplication().invokeAndWait(() -> app.dispose());
        } catch (Exception e) {
          e.printStackTrace();
          CidrLog.LOG.error(e);
        }
      });

      // Subclass hook; it runs after the shutdown task is registered, so cleanup is in place even
      // if the hook throws.
      initApplication();
    }
    catch (Throwable e) {
      // Any Throwable, errors included, is routed here.
      platformInitializationFailed(e);
    }
  }

  /**
   * Reports the failure to stderr and to a logger named "#" plus this package, then exits the JVM
   * with status 1. The exit is in a finally block so it happens even if logging throws.
   */
  protected void platformInitializationFailed(@NotNull Throwable e) {
    System.err.println("Application initialization issue, exiting.");
    e.printStackTrace();
    try {
      Logger.getInstance("#" + CidrTestCaseBase.class.getPackage().getName())
          .error("Application initialization issue, exiting.", e);
    }
    finally {
      System.exit(1);
    }
  }

  protected void initApplication() {
  }

  @Override
  protected void runTestRunnable(@NotNull ThrowableRunnable<Throwable> testRunnable) throws Throwable {
    // When the subclass opts in, the whole test body runs inside one write action.
    if (shouldRunInWriteAction()) {
      WriteAction.runAndWait(testRunnable);
    }
    else {
      super.runTestRunnable(testRunnable);
    }
  }

  protected boolean shouldRunInWriteAction() {
    return false;
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();

    // Both the working directory and the JVM temp directory must each have at least 700 MB usable.
    // 700 * 1024 * 1024 = 734003200 bytes; the multiplication is done in long, so it cannot
    // overflow int.
    Path currentDir = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
    Path tmpDir = Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath();

    long freeSpaceBytesInCurrentDir = Files.getFileStore(currentDir).getUsableSpace();
    long freeSpaceBytesInTmp = Files.getFileStore(tmpDir).getUsableSpace();

    final long minimumFreeSpaceMegabytes = 700;
    final long minimumFreeSpaceBytes = minimumFreeSpaceMegabytes * 1024 * 1024;
    String errorMessage = "Not enough free space in %s to run a test (less than %d MB), %d B";
    // A store with, for example, 500 MB usable fails the test here, before any fixture exists.
    Assert.assertThat(String.format(errorMessage, currentDir, minimumFreeSpaceMegabytes, freeSpaceBytesInCurrentDir),
                      freeSpaceBytesInCurrentDir, OrderingComparison.greaterThanOrEqualTo(minimumFreeSpaceBytes));
    Assert.assertThat(String.format(errorMessage, tmpDir, minimumFreeSpaceMegabytes, freeSpaceBytesInTmp),
                      freeSpaceBytesInTmp, OrderingComparison.greaterThanOrEqualTo(minimumFreeSpaceBytes));

    // Runs before fixture creation, so module restrictions apply to everything the fixtures load.
    opaqueSetAllowedModules();
    setUpFixtures();
  }

  protected void opaqueSetAllowedModules() {
  }

  /**
   * Only roots not already in myAllAllowedRoots are passed to VfsRootAccess. Example: roots [a, b]
   * with [a] already present allows only [b]. Both the VFS allowance and the list entries are tied
   * to the disposable, so after disposal the same roots can be registered again.
   */
  public void registerAllowedRoots(List<String> roots, @NotNull Disposable disposable) {
    List<String> newRoots = new ArrayList<>(roots);
    newRoots.removeAll(myAllAllowedRoots);

    VfsRootAccess.allowRootAccess(disposable, ArrayUtilRt.toStringArray(newRoots));
    myAllAllowedRoots.addAll(newRoots);
    Disposer.register(disposable, new Disposable() {
      @Override
      public void dispose() {
        myAllAllowedRoots.removeAll(newRoots);
      }
    });
  }

  protected void setUpFixtures() throws Exception {
    myTestDataFixture = createTestDataFixture();

    myProjectFixture = createProjectFixture();
    // Without a project fixture setup stops here, and execution, debugging and code-insight
    // fixtures stay null.
    if (myProjectFixture == null) {
      return;
    }

    // The project fixture receives the test class name and the current test method name.
    myProjectFixture.setUp(getClass().getName(), getName());
    // Undone in tearDown before the project fixture itself is torn down.
    myProjectFixture.addProjectDependentFixture(this);

    myProjectFixture.setCleanProjectOption(shouldCleanProject());

    List<String> allowedRoots = new ArrayList<>();
    myProjectFixture.collectAllowedRoots(allowedRoots);
    // This is an AssertJ assumption: a null or empty root skips the test rather than failing it.
    Assumptions.assumeThat(allowedRoots)
      .as("allowed vfs roots")
      .doesNotContainNull()
      .doesNotContain("");

    // Tied to the test root disposable, so these allowances end together with the test.
    registerAllowedRoots(allowedRoots, getTestRootDisposable());

    myExecutionFixture = createExecutionFixture();
    if (myExecutionFixture != null) {
      myExecutionFixture.setUp();
    }

    // A debugging fixture is only requested when an execution fixture exists.
    if (myExecutionFixture != null) {
      myDebuggingFixture = createDebuggingFixture();
      if (myDebuggingFixture != null) {
        myDebuggingFixture.setUp();
      }
    }

    myCodeInsightFixture = createCodeInsightFixture();
    if (myCodeInsightFixture != null) {
      myCodeInsightFixture.setUp();
    }
  }

  @NotNull
  protected CidrTestDataFixture createTestDataFixture() {
    return new CidrTestDataFixture(null);
  }

  @Nullable
  protected PROJECT_FIXTURE createProjectFixture() {
    return null;
  }

  @Nullable
  protected EXECUTION_FIXTURE createExecutionFixture() {
    return null;
  }

  /**
   * Must be called on the EDT. It polls the future every 50 ms and dispatches all pending IDE
   * invocation events between polls, so work the future waits on from the EDT can run. With a 1 s
   * timeout that is roughly 20 polls. A zero or negative timeout skips the loop and throws
   * TimeoutException at once, even for a finished future. Failures from the future surface as
   * ExecutionException.
   */
  public static void waitAndDispatchEvents(@NotNull Future<?> future, long timeout, @NotNull TimeUnit unit)
    throws ExecutionException, InterruptedException, TimeoutException {

    ThreadingAssertions.assertEventDispatchThread();

    long timeoutNs = unit.toNanos(timeout);
    long startTimeNs = System.nanoTime();
    while (System.nanoTime() - startTimeNs < timeoutNs) {
      try {
        future.get(50, TimeUnit.MILLISECONDS);
        return;
      }
      catch (TimeoutException ex) {
        PlatformTestUtil.dispatchAllInvocationEventsInIdeEventQueue();
      }
    }
    throw new TimeoutException();
  }

  @Nullable
  protected CODE_INSIGHT_FIXTURE createCodeInsightFixture() {
    return null;
  }

  @Override
  protected boolean shouldContainTempFiles() {
    return false;
  }

  /**
   * Passed to the project fixture during setUpFixtures.
   */
  protected CidrProjectFixtureBase.CleanProjectOption shouldCleanProject() {
    return CidrProjectFixtureBase.CleanProjectOption.DO_NOT_CLEAN;
  }

  @Override
  protected void tearDown() throws Exception {
    // RunAll runs every step even when earlier ones throw, and reports the collected failures at
    // the end. The null checks cover fixtures that were never created, for example when there is
    // no project fixture.
    RunAll.runAll(
      () -> {
        if (myCodeInsightFixture != null) myCodeInsightFixture.tearDown();
      },
      () -> {
        if (myDebuggingFixture != null) myDebuggingFixture.tearDown();
      },
      () -> {
        if (myExecutionFixture != null) myExecutionFixture.tearDown();
      },
      () -> {
        if (myProjectFixture != null) myProjectFixture.removeProjectDependentFixture(this);
      },
      () -> {
        if (myProjectFixture != null) myProjectFixture.tearDown();
      },
      () -> {
        if (myTestDataFixture != null) myTestDataFixture.tearDown();
      },
      () -> super.tearDown()
    );
  }

  public static TestApplicationManager getTestApplication() {
    return TestApplicationManager.getInstance();
  }

  @NotNull
  public Project getProject() {
    // Requires a project fixture; with none, myProjectFixture is null and this throws
    // NullPointerException.
    return myProjectFixture.getProject();
  }

  protected File getTestDataDir() {
    // The test data helpers below delegate to myTestDataFixture, which setUpFixtures creates
    // before anything else.
    return myTestDataFixture.getTestDataDir();
  }

  protected File getTestDataFile(String testDataRelativePath) {
    return myTestDataFixture.getTestDataFile(testDataRelativePath);
  }

  protected File getTestDataProjectsDir() {
    return myTestDataFixture.getTestDataProjectsDir();
  }

  protected File getTestDataProjectsFile(String testDataRelativePath) {
    return myTestDataFixture.getTestDataProjectsFile(testDataRelativePath);
  }

  public VirtualFile createTempDir() {
    return myTestDataFixture.createTempDir();
  }

  public File createTempIODir() {
    return myTestDataFixture.createTempIODir();
  }

  public VirtualFile createTempFile() {
    return myTestDataFixture.createTempFile();
  }

  public File createTempIOFile() {
    return myTestDataFixture.createTempIOFile();
  }

  public VirtualFile createTempFile(String content) {
    return myTestDataFixture.createTempFile(content);
  }

  public VirtualFile createFile(VirtualFile dir, String name, String content) {
    return myTestDataFixture.createFile(dir, name, content);
  }

  public static void assertMatches(String string, @RegExp String pattern) {
    // Flags of 0 compile the pattern with default options.
    assertMatches(string, pattern, 0);
  }

  public static void assertDoesntMatch(String string, @RegExp String pattern) {
    assertDoesntMatch(string, pattern, 0);
  }

  public static void assertMatches(String string, @RegExp String pattern, @JdkConstants.PatternFlags int flags) {
    // matches() requires the whole string to match, not just a part of it. On a mismatch the
    // report goes through assertEquals, with literal backslash-n sequences in the pattern turned
    // into newlines so the expected text lines up with the actual text.
    if (!Pattern.compile(pattern, flags).matcher(string).matches()) {
      assertEquals("Text: " + string + "\nShould match pattern: " + pattern, pattern.replace("\\n", "\n"), string);
    }
  }

  public static void assertContains(@NotNull String text, @NotNull String subString) {
    assertTrue("Text: '" + text + "'\nShould contain substring: " + subString, text.contains(subString));
  }

  public static void assertDoesntMatch(String string, @RegExp String pattern, @JdkConstants.PatternFlags int flags) {
    // Also whole-string matching, so a string that matches only in part passes this check.
    assertFalse("Text: " + string + "\nShould not match pattern: " + pattern, Pattern.compile(pattern, flags).matcher(string).matches());
  }

  @NotNull
  public static SystemAssumption assumeLocalSystem() {
    return SystemAssumption.LOCAL_INSTANCE;
  }

  @NotNull
  public SystemAssumption assumeSystem() {
    return assumeLocalSystem();
  }

  @NotNull
  public static ArchitectureAssumption assumeLocalArchitecture() {
    return ArchitectureAssumption.LOCAL_INSTANCE;
  }

  @NotNull
  public ArchitectureAssumption assumeArchitecture() {
    return assumeLocalArchitecture();
  }

  public static void printPsiStructure(PsiElement e) {
    System.err.println(psiStructure(e));
  }

  public static String psiStructure(PsiElement e) {
    return DebugUtil.psiToString(e, true);
  }

  public static void waitForSwing() {
    // On the EDT there is nothing to wait for, and blocking here would deadlock.
    if (SwingUtilities.isEventDispatchThread()) return;

    Semaphore s = new Semaphore();
    // Taken before posting, so waitForUnsafe blocks until the posted runnable releases it on the
    // EDT, after events queued earlier.
    s.down();
    ApplicationManager.getApplication().invokeLater(() -> s.up());
    try {
      s.waitForUnsafe();
    } catch (InterruptedException e) {
      // An interrupt while waiting is rethrown unchecked.
      throw new RuntimeException(e);
    }


    // need something in EDT
    UIUtil.invokeAndWaitIfNeeded((Runnable)() -> {});
  }

  public void waitForDebuggerAndSwingEvents() {
    // Requires a debugging fixture, which exists only when an execution fixture was created.
    myDebuggingFixture.waitForDebuggerAndSwingEvents();
  }

  @Nullable
  public VirtualFile findTestProjectSubFile(@NotNull String relativePath) {
    return myProjectFixture.findProjectSubFile(relativePath);
  }

  protected void initProject(@NotNull String projectFileRelativePath) throws Exception {
    myProjectFixture.initProject(projectFileRelativePath);
  }

  protected void initProject(@NotNull String projectFileRelativePath, @NotNull String folderToCopy) throws Exception {
    myProjectFixture.initProject(projectFileRelativePath, folderToCopy, true);
  }

  @NotNull
  public VirtualFile getTestProjectRoot() {
    return myProjectFixture.getProjectDir();
  }

  protected void closeAndReopenProject() throws Exception {
    closeAndReopenProject(null);
  }

  protected void closeAndReopenProject(@Nullable Runnable beforeRestart) throws Exception {
    // Saves and closes, runs the optional callback while the project is closed, then reopens it.
    myProjectFixture.saveAndCloseProject();
    if (beforeRestart != null) {
      beforeRestart.run();
    }
    myProjectFixture.openProject(true);
  }

  @Nullable
  public static String getProjectPathIfOpenAutomatically(@NotNull Class<?> clazz) {
    CidrTestProject annotation = getProjectPath(clazz);
    // Returns null both when no annotation is found and when it names NO_PROJECT;
    // getProjectPathForSorting returns NO_PROJECT's path instead.
    if (annotation == null || annotation.project() == CidrTestProjects.NO_PROJECT) {
      return null;
    }
    return annotation.project().getPath();
  }

  @Nullable
  public static String getProjectPathForSorting(@NotNull Class<?> clazz) {
    CidrTestProject annotation = getProjectPath(clazz);
    if (annotation == null) {
      return null;
    }
    return annotation.project().getPath();
  }

  @Nullable
  public static CidrTestProject getProjectPath(@NotNull Class<?> clazz) {
    return findAnnotationInClassHierarchy(clazz, CidrTestProject.class);
  }

  @Nullable
  public static <AnnotationClass extends Annotation> AnnotationClass findAnnotationInClassHierarchy(@NotNull Class<?> clazz,
                                                                                                   @NotNull Class<AnnotationClass> annotationClass) {
    // Walks from the given class up through its superclasses and returns the annotation on the
    // nearest class that has one. Interfaces are not searched. The loop ends after Object, whose
    // superclass is null.
    Class<?> currentClass = clazz;
    do {
      AnnotationClass annotation = currentClass.getAnnotation(annotationClass);
      if (annotation != null) {
        return annotation;
      }
      currentClass = currentClass.getSuperclass();
    } while (currentClass != null);

    return null;
  }

}
